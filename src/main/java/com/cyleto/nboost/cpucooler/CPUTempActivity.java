/*
 * Runs a CPU cooling screen that polls the temperature once a second, loads the running non-system
 * processes on a background thread, and plays a chain of animations that ends in a result panel
 * with ad cards. If the last back press was under two minutes ago, onCreate goes straight to the
 * result panel. Otherwise the cooling view scans until its repeat guard stops it. Its cancel
 * listener then posts spawnTask, which drops snowflakes, kills processes and schedules
 * stopCheckTask, and that task either spawns another batch or posts showResultTask. The UI thread
 * and coolingThread share the processes list, while startTemp, minTemp, currentTemp and tempDrop
 * carry the displayed temperature between the tasks.
 */
package com.cyleto.nboost.cpucooler;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.cyleto.nboost.base.BaseFragmentActivity;
import com.cyleto.nboost.boost.ScanActivity;
import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.cyleto.nboost.boost.card.CardFactory;
import com.cyleto.nboost.boost.card.holder.CleanCardBinder;
import com.cyleto.nboost.boost.card.holder.CleanCardHolder;
import com.cyleto.nboost.boost.e.b.CleanCardStyle;
import com.cyleto.nboost.boost.e.b.ImageModel;
import com.cyleto.nboost.boost.ui.StatusBarTint;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.DensityUtil;
import com.cyleto.nboost.boost.util.SystemPackageFilter;
import com.cyleto.nboost.boost.util.ViewUtils;
import com.cyleto.nboost.boost.widget.ThinTextView;
import com.stranger.twoboost.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CPUTempActivity extends BaseFragmentActivity {

	// declare variables
	private ProcessCooler processCooler;
	private Timer timer;
	/**
	 * Stays null until coolingThread finishes loadProcesses; the UI thread then reads it in
	 * killProcessesTask, the repeat guard and killHighTempProcesses, and volatile makes the
	 * finished list visible across threads.
	 */
	private volatile List<Map<String, Object>> processes;
	private TextView tempText;
	private TextView tempTypeText;
	private TextView finishTempView;// 清理完成显示温度文本view
	private ImageView iceRect;
	private ClipDrawable iceClip;
	private ArrayList<ImageView> snowflakes;
	private RelativeLayout coolingLayout;
	private RelativeLayout rootBg;
	private ThinTextView titleText;
	private LinearLayout titleBarResult;
	private ImageView bgImage;
	/**
	 * Natural sizes measured in findBaseViews; bgWidth and bgHeight size the cooling view, and
	 * contentHeight is how far each snowflake falls.
	 */
	private int bgWidth;
	private int bgHeight;
	private int contentHeight;
	private int screenWidth;
	private ShadowCoolingView coolingView;
	private boolean coolingRunning;
	private StatusBarTint statusBarTinter;
	private int blueColor;
	private int orangeColor;
	/**
	 * First temperature reading, set once when tempText is still empty.
	 */
	private int startTemp;
	/**
	 * Lowest reading not above startTemp; 0 means no reading has been taken yet.
	 */
	private int minTemp;
	/**
	 * Time spawnTask last ran; stopCheckTask keeps spawning batches until 10 s have passed since
	 * then.
	 */
	private long lastScanTime;
	/**
	 * now and lastCoolTime are captured once in onCreate, and their difference picks the shortcut
	 * path both there and in showResultPanel.
	 */
	private long now;
	private long lastCoolTime;
	private TextView finishTextView;
	private LinearLayout finishLayout;
	private boolean adShown;
	private String tempString; //文本显示的的温度
	private int baseTemp = 60;
	private boolean firstRun = true;
	/**
	 * currentTemp is the value shown while snowflakes fall; tempDrop is the total drop, fixed when
	 * the first snowflake ends.
	 */
	private float currentTemp = 0.0F; // 温度
	private float tempDrop = 0.0F; // 温度下降
	/**
	 * Reset to true for each batch so that only the first snowflake to start triggers the kill and
	 * the stop check.
	 */
	private boolean firstAnimation = true;
	/**
	 * Created while the activity is built on the UI thread, so every runnable posted to it runs
	 * there, including killProcessesTask posted from coolingThread.
	 */
	private Handler handler = new Handler();
	private AdCardAdapter adAdapter;
	private RecyclerView adRecycler;
	/**
	 * Always one decimal place, e.g. 38 gives "38.0" and 41.16 gives "41.2".
	 */
	private DecimalFormat tempFormat = new DecimalFormat("##0.0");
	/**
	 * Builds the map describing one process; loadProcesses and killHighTempProcesses read
	 * pPackage, and the sort reads pAppName.
	 */
	private Map<String, Object> createProcessItem(boolean isSelected,
			String appName, String id, String pakName, String processName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pSelected", isSelected);
		map.put("pAppName", appName);
		map.put("pId", id);
		map.put("pPackage", pakName);
		map.put("pName", processName);
		return map;
	}

	/**
	 * Views are bound before the branch below, because both paths animate them and
	 * setupCoolingView needs the sizes that findBaseViews measures.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.enableWindowHardwareAccel(this);
		setContentView(R.layout.activity_cputemp);
		getWindow().setBackgroundDrawable(null);
		timer = new Timer();
		processCooler = new ProcessCooler(this);
		// Runs on the Timer's own thread, first after 1 s and then every 3 s, until onDestroy.
		timer.schedule(cleanupTask, 1000, 3000);
		// Started once here; it runs loadProcessesTask off the UI thread.
		coolingThread.start();
		initColors();
		findBaseViews();
		bindTemperatureViews();
		setupAdRecycler();

		now = System.currentTimeMillis();
		lastCoolTime = AppSettings.getCoolDownBackPressedTime(context);
		// Two minutes is 120000 ms, so a back press 90 s ago skips the cooling run and shows the
		// result panel at once.
		if (now - lastCoolTime < (1000 * 60 * 2)) {
			coolingLayout.setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_temp_compl).setVisibility(View.INVISIBLE);
			showResultPanel();
		} else {
			//冷却过程标识
			adShown = true;
			AppSettings.setCoolOver(context, adShown);
			// Temperature polling starts before the cooling view so that startTemp is known by the
			// time snowflakes fall.
			handler.post(tempPollTask);
			setupCoolingView();
		}
	}

	TimerTask cleanupTask = new TimerTask() {
		public void run() {
			processCooler.cool();
		}
	};

	private Runnable noopTask = new Runnable() {
		public void run() {

		}
	};

	private Runnable tempPollTask = new Runnable() {
		@Override
		public void run() {
			// A null reading or a non-positive temperature falls back to 38; the int cast
			// truncates, so 45.9 becomes 45.
			TemperatureReader.read(new TemperatureReader.TemperatureCallback() {
				@Override
				public void onReading(TemperatureReader.TemperatureReading reading) {
					// 读取失败或数值无效时使用默认温度
					int defaultTemp = 38;
					int temp;
					if (reading != null) {
						temp = (int) reading.getTemperature();
					} else {
						temp = 38;
					}
					int value = temp > 0 ? temp : defaultTemp;
					updateTemp(value);
				}
			});
			// Polls once a second until stopCheckTask, onBackPressed or onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Runs on coolingThread rather than through the handler; after loading, it hands
	 * killProcessesTask to the UI handler with a 500 ms delay.
	 */
	private Runnable loadProcessesTask = new Runnable() {

		@Override
		public void run() {
			loadProcesses();
			handler.postDelayed(killProcessesTask, 500);
		}
	};

	private Runnable killProcessesTask = new Runnable() {

		@Override
		public void run() {
			if (processes != null) {
				for (Map<String, Object> process : processes) {
					// Passes each non-system process map to ProcessCooler on the UI thread.
					processCooler.coolProcess(process);
				}
			}
		}
	};

	/**
	 * Drops a new snowflake batch, fades the background from orange to blue over 9.5 s and records
	 * the time for stopCheckTask.
	 */
	private Runnable spawnTask = new Runnable() {
		public void run() {
			spawnSnowflakes();
			animateBackground(orangeColor, blueColor);
			lastScanTime = System.currentTimeMillis();
		}
	};

	/**
	 * Fires 1.5 s after the first snowflake of a batch starts. If spawnTask ran at t=0, checks
	 * near 1.5 s, 3 s and so on each spawn another batch, which schedules the next check, until a
	 * check at 10 s or later ends the run. spawnSnowflakes called here does not update
	 * lastScanTime.
	 */
	private Runnable stopCheckTask = new Runnable() {
		public void run() {
			if ((System.currentTimeMillis() - lastScanTime) < (1000 * 10)) {
				handler.removeCallbacks(spawnTask);
				spawnSnowflakes();
			} else {
				// Only the latest batch is faded, because spawnSnowflakes replaces the list on
				// every call.
				for (ImageView snowflake : snowflakes) {
					snowflake.animate().alpha(0f).setDuration(800);
				}
				handler.removeCallbacks(spawnTask);
				handler.removeCallbacks(tempPollTask);
				handler.post(showResultTask);
			}
		}
	};

	private Runnable showResultTask = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(stopCheckTask);
			fadeOutCooling();
			findViewById(R.id.rl_cooling_bg).setBackgroundColor(blueColor);
			// The final figure is startTemp minus tempDrop, e.g. a start of 45 and a minimum of 40
			// give a drop of 5 and show "40.0".
			tempString = tempFormat.format(startTemp - tempDrop);
			finishTempView.setText(tempString + " ");
		}
	};

	/**
	 * Field initializers run in declaration order, so loadProcessesTask is already assigned when
	 * this Thread is built; declaring this field above it would hand the Thread a null Runnable.
	 */
	private Thread coolingThread = new Thread(loadProcessesTask);

	private void initColors() {
		blueColor = getResources().getColor(R.color.ice_bg_blue);
		orangeColor = getResources().getColor(R.color.ice_bg_orange);
        // The status bar is tinted only on KitKat and later, and animateBackground checks the same
        // version before it touches statusBarTinter.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            statusBarTinter = new StatusBarTint(this);
            statusBarTinter.setTintEnabled(true);
            statusBarTinter.setTintColor(blueColor);
        }
	}

	/**
	 * Creates five snowflakes, one per fifth of the screen width, that start above the cooling
	 * layout, fade over 2.4 s, and spin and fall contentHeight over 3.5 s.
	 */
	private void spawnSnowflakes() {
		int Max = 5;
		coolingRunning = true;
		int h = 0, w = 0;
		ImageView snowImg;
		Random rand = new Random();
		snowflakes = new ArrayList<ImageView>();
		firstAnimation = true;

		for (int i = 0; i < Max; i++) {
			// nextInt needs coolingLayout.getTop() above 0 and throws otherwise; with a top of
			// 200, h ends in 200..399 and becomes a negative top margin, so the flake starts that
			// far up.
			h = rand.nextInt(coolingLayout.getTop());
			h = coolingLayout.getTop() + h;
			// 屏幕宽度分为5列，每片雪花落在各自的列内
			if (i % 5 == 0) {
				// With a 1080 px screen each column is 216 px wide, so i=2 gives w in 432..647;
				// the first column is inset 8 dp from the left and the last is narrowed by 8 dp.
				w = rand.nextInt(screenWidth * 1 / 5) + DensityUtil.dpToPx(this, 8);
			} else if (i % 5 == 1) {
				w = rand.nextInt(screenWidth / 5) + screenWidth / 5;
			} else if (i % 5 == 2) {
				w = rand.nextInt(screenWidth / 5) + screenWidth * 2 / 5;
			} else if (i % 5 == 3) {
				w = rand.nextInt(screenWidth / 5) + screenWidth * 3 / 5;
			} else if (i % 5 == 4) {
				w = rand.nextInt(screenWidth / 5 - DensityUtil.dpToPx(this, 8)) + screenWidth * 4 / 5;
			}

			snowImg = new ImageView(this);
			snowImg.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(w, -h, 0, 0);
			snowImg.setLayoutParams(params);

			// i % 3 picks the big, mid or small drawable; all three branches index snowDrawables
			// the same way.
			if (i % 3 == 1) {
				snowImg.setBackgroundResource(snowDrawables[i % 3]);
			} else if (i % 3 == 2) {
				snowImg.setBackgroundResource(snowDrawables[i % 3]);
			} else if (i % 3 == 0) {
				snowImg.setBackgroundResource(snowDrawables[i % 3]);
			}

			rootBg.addView(snowImg, params);
			snowImg.animate().alpha(0f).setDuration(1200 * 2);
			snowImg.animate().rotation(360f).setDuration(3500);
			snowImg.animate().translationY(contentHeight).setDuration(3500)
					.setInterpolator(new AccelerateDecelerateInterpolator());

			snowImg.animate().setListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// coolingRunning lets only the first flake of a batch to end lower the
					// temperature. With startTemp 45 and minTemp 40, tempDrop is 5, so each batch
					// lowers it by 1, from 44.0 down to 40.0 after five batches. When the two are
					// equal, tempDrop becomes 1 and each batch lowers it by 0.2.
					if (coolingRunning) {
						if (currentTemp == 0) {
							currentTemp = startTemp;
						}
						if (tempDrop == 0) {
							tempDrop = (currentTemp - minTemp == 0) ? 1
									: (currentTemp - minTemp);
						}
						float tmp = tempDrop / 5;
						currentTemp = currentTemp - tmp;
						String newText = tempFormat.format(currentTemp);
						tempText.setText(newText + " ");
						coolingRunning = false;
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}

				@Override
				public void onAnimationStart(Animator animation) {
					if (firstAnimation) {
						if (firstRun) {
							firstRun = false;
						}
						// Runs on every batch, but killHighTempProcesses clears the list, so later
						// batches find nothing to kill.
						killHighTempProcesses();
						firstAnimation = false;
						handler.postDelayed(stopCheckTask, 1500);
					}
				}
			});

			snowflakes.add(snowImg);
			// The duration, interpolator and listener are all set before the start, so the first
			// frame already has them.
			snowImg.animate().start();
		}
	}

	private void bindTemperatureViews() {
		tempText = (TextView) findViewById(R.id.tvTemperature);
		tempTypeText = (TextView) findViewById(R.id.tempType);
		finishTempView = (TextView) findViewById(R.id.tv_finish_temp);
		TextView finishTemptype = (TextView) findViewById(R.id.tv_finish_tempType);
		tempTypeText.setText("°C");
		finishTemptype.setText("°C");
	}

	private void findBaseViews() {
		rootBg = (RelativeLayout) findViewById(R.id.rl_cooling_bg);
		titleText = (ThinTextView) findViewById(R.id.title);
		titleBarResult = (LinearLayout) findViewById(R.id.titlebar_result);
		((ImageView) findViewById(R.id.title_back)).setOnClickListener(this);
		bgImage = (ImageView) findViewById(R.id.iv_cooling_bg);
		coolingLayout = (RelativeLayout) findViewById(R.id.rl_cooling);
		iceRect = (ImageView) findViewById(R.id.ice_rect_bg);
		// Level 10000 shows the whole ice image; the cooling view's update listener lowers it as
		// the sweep grows.
		iceClip = (ClipDrawable) iceRect.getDrawable();
		iceClip.setLevel(10000);
		// UNSPECIFIED specs give the natural content size before layout; getTop is read later, in
		// spawnSnowflakes, once layout has run.
		int intms = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int outms = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		bgImage.measure(intms, outms);
		rootBg.measure(intms, outms);
		contentHeight = rootBg.getMeasuredHeight();
		bgWidth = bgImage.getMeasuredWidth();
		bgHeight = bgImage.getMeasuredHeight();
		screenWidth = DensityUtil.getScreenWidth(context);
	}

	private void setupCoolingView() {
		coolingView = (ShadowCoolingView) this
				.findViewById(R.id.scv_cooling);
		coolingView.setSize(bgWidth, bgHeight);
		coolingView.setVisibility(View.VISIBLE);

		// The background turns from blue to orange while scanning, and spawnTask later reverses
		// it.
		animateBackground(blueColor, orangeColor);

		coolingView.setRepeatGuard(new ShadowCoolingView.RepeatGuard() {

			@Override
			public boolean shouldContinue() {

				// Stops the cooling view as soon as any process map has a finalValue; a null list,
				// or no map with that key, keeps it repeating.
				if (processes != null) {
					for (Map<String, Object> itemObj : processes) {
						List<Float> finalValue = (List<Float>) itemObj
								.get("finalValue");
						if (finalValue != null) {
							return false;
						}
					}
				} else {
					return true;
				}
				return true;
			}
		});

		coolingView.setCancelListener(new ShadowCoolingView.CancelListener() {

			@Override
			public void onCancel() {
				findViewById(R.id.tv_ice_scan).animate().alpha(0f).setDuration(800);
				coolingView.animate().alpha(0f).setDuration(800);
				coolingView.animate().setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					// When the fade ends, the temperature block appears and the snowflake stage
					// begins.
					@Override
					public void onAnimationEnd(Animator animation) {
						fadeInTemp();
						handler.post(spawnTask);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationStart(Animator animation) {

					}
				});
			}
		});
		coolingView.setUpdateListener(new ShadowCoolingView.UpdateListener() {

			@Override
			public void onUpdate() {
				// A sweep of 0 gives level 10000, 90 gives 5000 and 180 gives 0, so the ice
				// shrinks as the sweep reaches 180.
				iceClip.setLevel((int) ((1.0 - coolingView.sweep / 180.0F) * 10000.0));
			}
		});
	}

	private void fadeInTemp() {
		AlphaAnimation hideAnim = new AlphaAnimation(0f, 1f);
		hideAnim.setDuration(500);
		hideAnim.setStartOffset(200);
		hideAnim.setFillAfter(true);
		// fillAfter keeps the block visible after the animation ends.
		findViewById(R.id.rl_temp).startAnimation(hideAnim);
	}

	//获取进程信息并过滤系统包
	private void loadProcesses() {
		// The list is filtered here and handed to the UI thread's readers only when done.
		List<Map<String, Object>> items = queryRunningProcesses();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				String pName = (String) items.get(i).get("pPackage");
				if (SystemPackageFilter.isSystemPackage(pName)) {
					// i-- makes the next pass check the element that moved into this slot, e.g.
					// removing a system entry at 0 from [sys, b] rechecks index 0, now b.
					items.remove(i);
					i--;
				}
			}
		}
		processes = items;
	}

	private void setupAdRecycler() {
		adRecycler = (RecyclerView) findViewById(R.id.ads_recyclerview);
		LinearLayoutManager llm = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false);
		llm.setSmoothScrollbarEnabled(true);
		adRecycler.setLayoutManager(llm);
		adAdapter = new AdCardAdapter();
		adRecycler.setAdapter(adAdapter);
		configureAdapter(adAdapter);
	}

	/**
	 * Card types are registered before the star image card is added, and ads are loaded after it.
	 */
	private void configureAdapter(AdCardAdapter adapter) {
		adapter.register(CleanCardStyle.class, CleanCardBinder.class);
		adapter.register(ImageModel.class, CleanCardHolder.class);
		adapter.setLoadMore(false);
		adapter.add(CardFactory.createCard(new ImageModel("", "",
				R.drawable.clean_finish_star_bg)));
		adapter.loadAds();
	}

	private void animateBackground(int startColor, int endColor) {
		ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(),
				startColor, endColor);
		colorAnim.setDuration(9500);
		colorAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		// Each frame sets the root background and, on KitKat or later, the status bar tint to the
		// same color so the two stay matched.
		colorAnim
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						rootBg.setBackgroundColor((Integer) animation
								.getAnimatedValue());
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                            statusBarTinter.setTintColor(((Integer) animation
                                    .getAnimatedValue()).intValue());
                        }
					}
				});
		colorAnim.start();
	}

	private void slideInView(View v) {
		v.setVisibility(View.VISIBLE);
		Animation slide = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_from_bottom);
		slide.setFillAfter(true);
		v.startAnimation(slide);
	}

	/**
	 * When the 200 ms offset and 500 ms fade end, showResultPanel runs, so the result appears only
	 * after the cooling layout is gone.
	 */
	private void fadeOutCooling() {
		AlphaAnimation hideAnim = new AlphaAnimation(1f, 0f);
		hideAnim.setDuration(500);
		hideAnim.setStartOffset(200);
		hideAnim.setFillAfter(true);
		coolingLayout.startAnimation(hideAnim);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				showResultPanel();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
	}

	/**
	 * After the fade-in, the title bar slides down. The shortcut path shows the style6 block and
	 * fades in its text; the full path shows style5 with the drop, e.g. " 5.0". The ad list slides
	 * in on both paths.
	 */
	private void showResultPanel() {
		RelativeLayout resultLayout = (RelativeLayout) this
				.findViewById(R.id.rl_cooling_finish);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setStartOffset(200);
		animation.setDuration(800);
		animation.setFillAfter(true);
		resultLayout.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				slideInTitleBar();
				if ((now - lastCoolTime) < (1000 * 60 * 2)) {
					View cool_finish6 = findViewById(R.id.ads_style6);
					finishTextView = (TextView) findViewById(R.id.tv_cool_finish);
					finishLayout = (LinearLayout) findViewById(R.id.ll_cool_finish);
					slideInView(cool_finish6);
					adShown = AppSettings.isCoolOver(context);
					fadeInFinish();
				} else {
				View cool_finish5 = findViewById(R.id.ads_style5);
				TextView tempText = (TextView) findViewById(R.id.ads_subtitle);
				tempText.setText(" "
						+ tempFormat.format(tempDrop));
				slideInView(cool_finish5);
				}
				slideInView(adRecycler);
			}
		});
	}

	private void fadeInFinish() {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		finishTextView.startAnimation(animation);
	}

	/**
	 * Slides the result title bar down from one title height above its place over 1.2 s.
	 */
	private void slideInTitleBar() {
		titleBarResult.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0, 0,
				-titleText.getHeight(), 0);
		anim.setDuration(1200);
		anim.setFillAfter(true);
		titleBarResult.setAnimation(anim);
		anim.start();
	}

	/**
	 * Kills the background processes of each package whose finalValue starts above 5, then empties
	 * the list so the repeat guard and later batches see no entries.
	 */
	public void killHighTempProcesses() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (Map<String, Object> itemObj : processes) {
			String processName = (String) itemObj.get("pPackage");
			List<Float> finalValue = (List<Float>) itemObj.get("finalValue");
			if (finalValue != null) {
				if (finalValue.get(0) > 5) {
					am.killBackgroundProcesses(processName);
					am.restartPackage(processName);
				}
			}
		}
		processes.clear();
	}

	/**
	 * The first reading becomes startTemp; later readings at or below it lower minTemp. Readings
	 * 45, 47, 43 give startTemp 45 and minTemp 45 then 43, and 47 is ignored.
	 */
	private void updateTemp(int temp) {
		if (TextUtils.isEmpty(tempText.getText())) {
			startTemp = temp;
			String startText = tempFormat.format(startTemp);
			tempText.setText(startText + " ");
		}
		if ((startTemp >= temp) && ((minTemp == 0) || (minTemp >= temp))) {
			minTemp = temp;
			tempString = tempFormat.format(minTemp);
		}
	}

	// 结果显示view返回键监听器
	public void onBackPressed() {
		// The time is stored only after a full cooling run, so reopening within two minutes shows
		// the result directly.
		long currentTime = System.currentTimeMillis();
		if ((now - lastCoolTime) > (1000 * 60 * 2)) {
			AppSettings.setCoolDownBackPressedTime(context, currentTime);
		}
		// Removes every posted task and interrupts the loader thread before returning to
		// ScanActivity.
		handler.removeCallbacksAndMessages(null);
		if (coolingThread != null) {
			coolingThread.interrupt();
			synchronized (this) {
				coolingThread = null;
			}
		}
		Intent i = new Intent(this, ScanActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
		close();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops cleanupTask on the timer thread; the handler is cleared so that no posted task
		// touches views after destroy.
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void onClickEvent(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			this.onBackPressed();
		}
	}

	// 获取进程信息
	private List<Map<String, Object>> queryRunningProcesses() {

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		final PackageManager pm = getPackageManager();

		List<ActivityManager.RunningAppProcessInfo> procList;

		//Android5.1以下直接通过ActivityManager查询进程
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			procList = am.getRunningAppProcesses();
		} else {
			procList = AndroidProcesses.getRunningAppProcessInfo(this);
		}

		if (procList != null) {
			final int myPid = android.os.Process.myPid();
			for (ActivityManager.RunningAppProcessInfo proc : procList) {
				if (myPid == proc.pid)
					continue;
				String appName = null;
				try {
					String pakName = proc.pkgList != null
							&& proc.pkgList.length > 0 ? proc.pkgList[0]
							: proc.processName;
					appName = (String) pm.getApplicationLabel(pm
							.getApplicationInfo(pakName, 0));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (appName == null) {
					appName = proc.processName;
				}
				if (!TextUtils.equals(appName,
						getString(R.string.app_name))) {
					Map<String, Object> item = createProcessItem(
							false,
							appName,
							String.valueOf(proc.pid),
							((proc.pkgList != null && proc.pkgList.length > 0) ? proc.pkgList[0]
									: proc.processName), proc.processName);
					items.add(item);
				}
			}
		}

		Collections.sort(items, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareMaps((Map<String, Object>) lhs,
						(Map<String, Object>) rhs);
			}

			// 排序
			public int compareMaps(Map<String, Object> lhs,
					Map<String, Object> rhs) {
				// Orders by app label ascending, and equal labels compare as 0.
				return lhs.get("pAppName").equals(rhs.get("pAppName")) ? 0
						: ((String) lhs.get("pAppName")).compareTo(
								(String) rhs.get("pAppName")) < 0 ? -1 : 1;
			}
		});
		return items;
	}

    /**
     * Indexed by i % 3 in spawnSnowflakes: 0 is big, 1 is mid, 2 is small. As an instance field it
     * is set during construction, well before any snowflake is made.
     */
    int[] snowDrawables = { R.drawable.cool_big_snow , R.drawable.cool_mid_snow,
            R.drawable.cool_small_snow };
}
