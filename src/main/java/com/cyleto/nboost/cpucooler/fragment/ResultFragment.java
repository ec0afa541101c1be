/*
 * Shows the end screen after a clean, boost or cooling run: a title bar, an animated result
 * headline, and a list of cards that lead to the other tools, plus native ad cards. onCreateView
 * reads the "from" and "result" arguments, fills the adapter through setupCards, asks the shared
 * BoostInitializer to load ads, starts the title animation chain that ends in animateCards, and
 * registers a HomeKeyWatcher that finishes the activity on home or recents. Tapping the boost card
 * without accessibility enabled opens a bottom dialog that leads to the system accessibility
 * settings and overlays a hint window. returnedFromSettings then lets onResume go straight to the
 * boost once the service is on. onDestroy releases the ad loader, the watcher and the overlay.
 */
package com.cyleto.nboost.cpucooler.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.k;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.cyleto.nboost.ads.AdListener;
import com.cyleto.nboost.ads.AdViewFactory;
import com.cyleto.nboost.ads.BoostInitializer;
import com.cyleto.nboost.boost.BoostActivity;
import com.cyleto.nboost.boost.ScanActivity;
import com.cyleto.nboost.boost.card.AdCardAdapter;
import com.cyleto.nboost.boost.card.CardFactory;
import com.cyleto.nboost.boost.card.holder.AdItemViewHolder;
import com.cyleto.nboost.boost.card.holder.AdViewHolder;
import com.cyleto.nboost.boost.card.holder.HeaderViewHolder;
import com.cyleto.nboost.boost.card.holder.RateViewHolder;
import com.cyleto.nboost.boost.card.holder.ResultViewHolder;
import com.cyleto.nboost.boost.card.model.HeaderModel;
import com.cyleto.nboost.boost.e.b.ItemViewHolder;
import com.cyleto.nboost.boost.e.b.RateModel;
import com.cyleto.nboost.boost.e.b.ResultModel;
import com.cyleto.nboost.boost.e.b.ViewHolder;
import com.cyleto.nboost.boost.main.MainApplication;
import com.cyleto.nboost.boost.util.ActivityHelper;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.DensityUtil;
import com.cyleto.nboost.boost.widget.BottomDialog;
import com.cyleto.nboost.cpucooler.CpucoolingActivity;
import com.cyleto.nboost.cpucooler.receiver.HomeKeyWatcher;
import com.cyleto.nboost.cpucooler.widget.ProgressWheel;
import com.cyleto.nboost.helper.AccessibilityHelper;
import com.cyleto.nboost.junk.SystemTrashActivity;
import com.stranger.twoboost.R;

import java.util.ArrayList;

public class ResultFragment extends Fragment {

    private View rootView;

    private TextView tvOptimizerHeader;
    private TextView tvResult;
    private TextView tvOptimizer;
    ImageView hintImage;

    private ProgressWheel slimWheel;
    private RecyclerView recyclerView;

    /**
     * Title from the "from" argument. It is compared with the text_clean, text_boost and
     * text_cooler strings to hide the card for the tool that just ran and to choose what the title
     * bar does.
     */
    private String from;

    /**
     * These three are set only by showAccessibilityHint and stay null until then, which the catch
     * blocks in dismissHint and dismissHintListener absorb.
     */
    private WindowManager windowManager;
    private FrameLayout hintView;
    private AnimationDrawable hintAnimation;

    private AdCardAdapter adapter;
    /**
     * Set when the user is sent to accessibility settings. onResume clears it when it starts the
     * boost, so a later resume does not start it again.
     */
    private boolean returnedFromSettings = false;

    /**
     * Created in onCreateView and unregistered in onDestroy. The null check there covers a destroy
     * that happens before the view was created.
     */
    private HomeKeyWatcher homeKeyWatcher;

    /**
     * Both values go into the argument bundle so they survive fragment re-creation. onCreateView
     * reads them back under the same keys, "from" and "result".
     */
    public static Fragment newInstance(String from, String result) {
        ResultFragment resultFragment = new ResultFragment();
        Bundle args = new Bundle();
        args.putString("result", result);
        args.putString("from", from);
        resultFragment.setArguments(args);
        return resultFragment;
    }

    /**
     * Maps each model class to its holder class, then builds the list in a fixed order: the rate
     * card, then the junk, boost and cooler cards, each unless it matches the screen we came from,
     * then the battery card. For example, from equal to text_boost gives rate, junk, cooler,
     * battery. loadAds appends ad cards later, and animateCards inserts one at position 0.
     */
    private void setupCards(AdCardAdapter adapter) {
        adapter.register(RateModel.class, RateViewHolder.class);
        adapter.register(HeaderModel.class, HeaderViewHolder.class);
        adapter.register(ViewHolder.class, AdViewHolder.class);
        adapter.register(ItemViewHolder.class, AdItemViewHolder.class);
        // The card type picks the target: 1 boost, 2 system trash, 3 CPU cooling, 4 the system
        // battery usage screen. These types are the first constructor argument of the models built
        // below.
        adapter.register(ResultModel.class, ResultViewHolder.class, new ResultViewHolder.OnResultClickListener() {

            @Override
            public void onResultClick(ResultModel model) {
                // Boost needs the accessibility service. Without it the dialog is shown and the
                // return skips the finish below, so the user stays on this screen.
                if (model.getType() == 1) {
                    if (!AccessibilityHelper.isEnabled((Context) getActivity())) {
                        showAccessibilityDialog();
                        return;
                    } else {
                        openBoost();
                    }
                } else if (model.getType() == 2) {
                    Intent intent = new Intent(getActivity(), SystemTrashActivity.class);
                    startActivity(intent);
                } else if (model.getType() == 3) {
                    Intent intent = new Intent(getActivity(), CpucoolingActivity.class);
                    startActivity(intent);
                } else if (model.getType() == 4) {
                    // The app has no battery screen of its own; the system's battery use lists
                    // the apps that drain it.
                    startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
                }

                // close the result screen after the card action
                getActivity().finish();
            }
        });
        // The adapter's per-card entry animation is off. The list is revealed by animateCards
        // instead.
        adapter.setAnimateEnabled(false);

        ResultModel model1 = new ResultModel(2,
                getResources().getString(R.string.result_junk_cta),
                getResources().getString(R.string.result_junk_title),
                getResources().getString(R.string.result_junk_desc),
                R.drawable.result_junk,
                getResources().getColor(R.color.new_clean_boost_result_first));

        ResultModel model2 = new ResultModel(1,
                getResources().getString(R.string.result_boost_cta),
                getResources().getString(R.string.result_boost_title),
                getResources().getString(R.string.result_boost_desc),
                R.drawable.result_boost,
                getResources().getColor(R.color.new_clean_boost_result_second));

        ResultModel model3 = new ResultModel(3,
                getResources().getString(R.string.result_cooler_cta),
                getResources().getString(R.string.result_cooler_title),
                getResources().getString(R.string.result_cooler_desc),
                R.drawable.result_cpucooler,
                getResources().getColor(R.color.new_clean_boost_result_third));


        // The adapter is new, so the rate card is first at this point. An ad card inserted at 0 by
        // animateCards later pushes it to second.
        adapter.add(CardFactory.createCard(new RateModel()));
        // TextUtils.equals accepts a null from, and in that case every tool card is added.
        if (!TextUtils.equals(from, getResources().getString(R.string.text_clean)))
            adapter.add(CardFactory.createCard(model1));

        if (!TextUtils.equals(from, getResources().getString(R.string.text_boost)))
            adapter.add(CardFactory.createCard(model2));

        if (!TextUtils.equals(from, getResources().getString(R.string.text_cooler)))
            adapter.add(CardFactory.createCard(model3));

        ResultModel model4 = new ResultModel(4,
                getResources().getString(R.string.result_battery_cta),
                getResources().getString(R.string.result_battery_title),
                getResources().getString(R.string.result_battery_desc),
                R.drawable.result_battery,
                getResources().getColor(R.color.new_clean_boost_result_forth));

        adapter.add(CardFactory.createCard(model4));
        adapter.notifyDataSetChanged();
    }

    /**
     * Attached to the overlay itself, so a tap on the hint stops its frame animation and removes
     * the window. Exceptions from a view that was never added or is already gone are swallowed.
     */
    View.OnClickListener dismissHintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                hintAnimation.stop();
                windowManager.removeView(hintView);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Runs on every resume and at destroy, so it has to tolerate the hint never having been added.
     */
    private void dismissHint() {
        // WindowManager.removeView throws for a view that is not attached, so this catch also
        // absorbs a second dismissal after a tap has already removed the hint.
        try {
            hintAnimation.stop();
            windowManager.removeView(hintView);
        } catch (Exception ex) {
        }
    }

    /**
     * Finishes the host activity when the system reports a home or recent apps press.
     * getActivity() is checked because the broadcast can arrive after the fragment is detached.
     */
    private void registerHomeKeyWatcher() {
        homeKeyWatcher = new HomeKeyWatcher(getActivity());
        homeKeyWatcher.setListener(new HomeKeyWatcher.KeyPressListener() {
            @Override
            public void onHomeKey() {
                if (getActivity() != null)
                    getActivity().finish();
            }

            @Override
            public void onRecentApps() {
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        // register only takes effect because setListener above has already created the receiver.
        homeKeyWatcher.register();
    }

    /**
     * The adapter is set on the RecyclerView before setupCards fills it. loadAds and animateCards
     * both use the adapter field assigned here.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new AdCardAdapter();

        recyclerView.setAdapter(adapter);
        setupCards(adapter);
    }

    /**
     * Bottom sheet asking the user to enable accessibility. Its open now button calls
     * openAccessibilitySettings and then closes the sheet. Tapping outside only dismisses it,
     * leaving returnedFromSettings unchanged.
     */
    private void showAccessibilityDialog() {
        View contentView = View.inflate(getActivity(), R.layout.dialog_bottom, null);
        final BottomDialog bottomDialog = new BottomDialog(getActivity());
        bottomDialog.setView(contentView)
                .setShowDuration(500)
                .setDismissDuration(200)
                .setCancelOnTouchOutside(true)
                .show();
        contentView.findViewById(R.id.btn_opennow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccessibilitySettings();
                bottomDialog.dismiss();
            }
        });
    }

    private void openAccessibilitySettings() {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        // The overlay is added right after the settings screen is launched so it is drawn over it.
        // It is removed by a tap, on the next resume or when this screen is destroyed.
        showAccessibilityHint();

        // Set after the launch so that onResume checks the service state on the next return.
        returnedFromSettings = true;
    }

    /**
     * Passes the stored free RAM value and the list of apps to close to BoostActivity under
     * "freeRam_value" and "close_apps". It then finishes this screen, so going back from the boost
     * does not return here.
     */
    private void openBoost() {
        long freeValue = AppSettings.getFreeValue();
        ArrayList<String> closeApps = AppSettings.getRealKillApps();

        Intent intent = new Intent(getActivity(), BoostActivity.class);
        intent.putExtra("freeRam_value", freeValue);
        intent.putStringArrayListExtra("close_apps", closeApps);
        startActivity(intent);

        getActivity().finish();
    }

    /**
     * Spins the wheel for 600 ms. After a 500 ms delay it slides both texts up 50 px while fading
     * them in from the alpha 0 set in onCreateView. Only the tvOptimizer animation has an end
     * action, and that action waits a further 1000 ms before animateCards. The cards therefore
     * start about 500 + 600 + 1000 = 2100 ms after the call.
     */
    private void animateTitles() {
        slimWheel.animateWheel(600);
        tvResult.animate()
                .translationYBy(-50)
                .alpha(1)
                .setStartDelay(500)
                .setDuration(600)
                .start();
        tvOptimizer.animate()
                .translationYBy(-50)
                .alpha(1)
                .setStartDelay(500)
                .setDuration(600)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        tvOptimizer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateCards();
                            }
                        }, 1000);
                    }
                })
                .start();
    }

    /**
     * Measures how far tvOptimizer sits below tvOptimizerHeader on screen and moves both texts up
     * by that distance, so tvOptimizer ends level with the header. For example, an optimizer at y
     * 700 and a header at y 300 give a 400 px shift.
     */
    private void animateCards() {
        int[] headerXY = new int[2];
        int[] titleXY = new int[2];

        tvOptimizer.getLocationOnScreen(headerXY);
        tvOptimizerHeader.getLocationOnScreen(titleXY);

        int distance = headerXY[1] - titleXY[1];

        tvOptimizer.animate()
                .translationYBy(-distance)
                .setStartDelay(500)
                .setDuration(500)
                .start();

        tvResult.animate()
                .translationYBy(-distance)
                .setStartDelay(500)
                .setDuration(500)
                .start();

        // The getActivity() check short-circuits before getInstance is called with a null context.
        // With no activity or no ready ad, the plain list slides up after 800 ms. Otherwise the
        // ready ad view goes to the top of the list and its parts are animated in.
        if (getActivity() == null || BoostInitializer.getInstance(getActivity()).getAdView(getActivity()) == null) {
            // ad not ready

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the fragment may have been detached during the 800 ms
                    // delay.
                    if (getActivity() != null) {
                        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.bottom_up);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.startAnimation(bottomUp);
                    }
                }
            }, 800);
        } else {
            final View adView = BoostInitializer.getInstance(getActivity()).getAdView(getActivity());

            // combine ad into recycler view
            ViewHolder viewHolder = new ViewHolder(adView);
            // Index 0 puts the ad above the rate card.
            adapter.add(CardFactory.createCard(viewHolder), 0);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);

            // These zero-duration animations first hide each ad element and push it down. The
            // staggered animations below then bring each one back to where it was.
            adView.findViewById(R.id.media_container)
                    .animate()
                    .translationYBy(100)
                    .alpha(0)
                    .setDuration(0)
                    .start();
            adView.findViewById(R.id.native_ad_icon)
                    .animate()
                    .translationYBy(50)
                    .alpha(0)
                    .setDuration(0)
                    .start();
            adView.findViewById(R.id.native_ad_title)
                    .animate()
                    .translationYBy(50)
                    .alpha(0)
                    .setDuration(0)
                    .start();
            adView.findViewById(R.id.native_ad_social_context)
                    .animate()
                    .translationYBy(50)
                    .alpha(0)
                    .setDuration(0)
                    .start();
            adView.findViewById(R.id.native_ad_body)
                    .animate()
                    .translationYBy(50)
                    .alpha(0)
                    .setDuration(0)
                    .start();
            adView.findViewById(R.id.ll_ad_act)
                    .animate()
                    .translationYBy(50)
                    .alpha(0)
                    .setDuration(0)
                    .start();

            // The body container slides up as a whole while its children fade in inside it.
            Animation bottomUp = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.bottom_up);

            ViewGroup contentBody = (ViewGroup) adView.findViewById(R.id.ll_content_body);
            contentBody.setVisibility(View.VISIBLE);
            contentBody.startAnimation(bottomUp);

            // Each element reverses its own offset exactly, 100 px for the media and 50 px for the
            // rest. Start delays run from 600 to 900 ms, giving a top-to-bottom stagger.
            adView.findViewById(R.id.media_container)
                    .animate()
                    .translationYBy(-100)
                    .alpha(1)
                    .setStartDelay(600)
                    .setDuration(500)
                    .start();
            adView.findViewById(R.id.native_ad_icon)
                    .animate()
                    .translationYBy(-50)
                    .alpha(1)
                    .setStartDelay(700)
                    .setDuration(500)
                    .start();
            adView.findViewById(R.id.native_ad_title)
                    .animate()
                    .translationYBy(-50)
                    .alpha(1)
                    .setStartDelay(800)
                    .setDuration(500)
                    .start();
            adView.findViewById(R.id.native_ad_social_context)
                    .animate()
                    .translationYBy(-50)
                    .alpha(1)
                    .setStartDelay(850)
                    .setDuration(500)
                    .start();
            adView.findViewById(R.id.native_ad_body)
                    .animate()
                    .translationYBy(-50)
                    .alpha(1)
                    .setStartDelay(900)
                    .setDuration(500)
                    .start();
            // The action row shares the latest start (900 ms plus 500 ms), so its end action
            // starts the shimmer once the reveal is done.
            adView.findViewById(R.id.ll_ad_act)
                    .animate()
                    .translationYBy(-50)
                    .alpha(1)
                    .setStartDelay(900)
                    .setDuration(500)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ShimmerFrameLayout shimmerContainer = (ShimmerFrameLayout) adView.findViewById(R.id.shimmer_view_container);

                            // Each shimmer pass lasts 2000 ms at a 45 degree tilt, with a repeat
                            // count of 5.
                            shimmerContainer.setDuration(2000);
                            shimmerContainer.setBaseAlpha(0.92f);
                            shimmerContainer.setDropoff(0.10f);
                            shimmerContainer.setTilt(45);
                            shimmerContainer.setRepeatCount(5);
                            shimmerContainer.startShimmerAnimation();
                        }
                    })
                    .start();

        }
    }

    /**
     * Sets a listener on the shared BoostInitializer and then calls loadAd. Each loaded native ad
     * is wrapped in an ItemViewHolder and appended after the existing cards. A null view from
     * AdViewFactory adds nothing, and the multi-ad and error callbacks do nothing.
     */
    private void loadAds() {
        if (getActivity() != null) {
            BoostInitializer.getInstance(getActivity()).setAdListener(new AdListener() {
                @Override
                public void onFacebookAdLoaded(com.facebook.ads.h nativeAd) {
                    // The ad view is built with the application context rather than the activity.
                    View adView = AdViewFactory.createAdView(MainApplication.getInstance()
                            .getApplicationContext(), nativeAd);

                    if (adView != null) {
                        ItemViewHolder viewHolder = new ItemViewHolder(adView);
                        adapter.add(CardFactory.createCard(viewHolder));
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFacebookAdsLoaded(k nativeAdsManager) {
                }

                @Override
                public void onAdMobAppInstallLoaded(com.google.android.gms.ads.formats.c nativeAppInstallAd) {
                    View adView = AdViewFactory
                            .createAdView(MainApplication.getInstance().getApplicationContext(), nativeAppInstallAd);

                    if (adView != null) {
                        ItemViewHolder viewHolder = new ItemViewHolder(adView);
                        adapter.add(CardFactory.createCard(viewHolder));
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAdMobContentLoaded(com.google.android.gms.ads.formats.d nativeContentAd) {
                    View adView = AdViewFactory
                            .createAdView(MainApplication.getInstance().getApplicationContext(), nativeContentAd);

                    if (adView != null) {
                        ItemViewHolder viewHolder = new ItemViewHolder(adView);
                        adapter.add(CardFactory.createCard(viewHolder));
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int network, int errorCode) {

                }
            });
            BoostInitializer.getInstance(getActivity()).loadAd((Context) getActivity());
        }
    }

    /**
     * Adds a screen-wide, 150 dp tall, non-focusable toast-type window at the bottom of the
     * screen, locked to portrait, holding the frame animation from dialog_open_accessibility. It
     * lives in the WindowManager rather than in this activity's views, so it remains shown over
     * the settings screen until a tap or dismissHint removes it.
     */
    private void showAccessibilityHint() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        // The fullscreen and translucent status flags are applied only from KitKat on, where the
        // translucent status flag exists. Older releases get only the non-focusable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.width = DensityUtil.getScreenWidth(getActivity());
        layoutParams.height = DensityUtil.dpToPx(getActivity(), 150f);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // The manager is kept in a field so dismissHint removes the view through the same
        // WindowManager that added it.
        windowManager = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        hintView = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_open_accessibility, null);

        hintImage = (ImageView) hintView.findViewById(R.id.image_hint);
        // The layout's image drawable must be an AnimationDrawable, or this cast fails.
        hintAnimation = (AnimationDrawable) hintImage.getDrawable();
        hintAnimation.start();

        windowManager.addView(hintView, layoutParams);
        hintView.setOnClickListener(dismissHintListener);
    }

    /**
     * Stores the current time as the back-press time and passes the same value to ScanActivity
     * under "finishtime", then finishes this screen.
     */
    public void openScan() {
        long currentTime = System.currentTimeMillis();
        AppSettings.setBackPressedTime(getActivity(), currentTime);

        Intent intent = new Intent(getActivity(), ScanActivity.class);
        intent.putExtra("finishtime", currentTime);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_boostresult, container, false);

        // from must be read before setupRecyclerView, because setupCards filters the tool cards on
        // it.
        from = getArguments().getString("from");
        TextView title = (TextView) rootView.findViewById(R.id.tv_title);
        title.setText(from);

        rootView.findViewById(R.id.titlebar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the boost result's title bar starts a new scan; any other title just closes
                // the screen. from.equals needs a non-null "from" argument here.
                if (from.equals(getString(R.string.text_boost))) {
                    openScan();
                } else {
                    getActivity().finish();
                }
            }
        });

        ActivityHelper.setStatusBarTint(getActivity(), getResources().getColor(R.color.theme_blue));

        tvOptimizerHeader = (TextView)rootView.findViewById(R.id.tv_optimizer_header);

        tvResult = (TextView) rootView.findViewById(R.id.tv_result);

        String resultString = getArguments().getString("result");
        if (!TextUtils.isEmpty(resultString)) {
            tvResult.setText(resultString);
        }
        // Both texts start transparent until animateTitles fades them to alpha 1.
        tvResult.setAlpha(0f);

        tvOptimizer = (TextView)rootView.findViewById(R.id.tv_optimizer);
        tvOptimizer.setAlpha(0f);

        slimWheel = (ProgressWheel) rootView.findViewById(R.id.slim_wheel);
        slimWheel.setBarMaxLength(210);
        slimWheel.setStartAngle(180);

        // The adapter must exist before loadAds can append ad cards, and animateTitles reaches
        // animateCards only after its delays.
        setupRecyclerView();
        loadAds();
        animateTitles();
        registerHomeKeyWatcher();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared ad loader, removes the close-dialogs receiver so it is not left
        // registered, and takes down the hint overlay if it is still shown.
        BoostInitializer.getInstance(getActivity()).destroy();
        // homeKeyWatcher is still null if the view was never created.
        if (homeKeyWatcher != null)
            homeKeyWatcher.unregister();
        dismissHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Boosts only when the user came back from settings and the service is now enabled. If it
        // is still disabled, the flag stays set, so a later resume can still start the boost.
        if (AccessibilityHelper.isEnabled((Context) getActivity()) && returnedFromSettings) {
            returnedFromSettings = false;
            openBoost();
        }

        // Any return to this screen removes the hint overlay, whether or not the boost started.
        dismissHint();
    }
}
