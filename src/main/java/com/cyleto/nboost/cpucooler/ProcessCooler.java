package com.cyleto.nboost.cpucooler;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Measures the CPU share of running processes. coolProcess notes a process's CPU time; the next
 * cool() (run on the caller's timer) compares it with the whole CPU's time since then and puts the
 * share in percent as a one-value List&lt;Float&gt; under "finalValue", on the main thread.
 */
public class ProcessCooler {

    private final Handler handler;
    private final List<Sample> samples = new ArrayList<Sample>();

    public ProcessCooler(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void coolProcess(Map<String, Object> process) {
        int pid = Integer.parseInt((String) process.get("pId"));
        long processTime = readProcessTime(pid);
        if (processTime < 0) {
            return;
        }
        synchronized (samples) {
            samples.add(new Sample(process, pid, processTime, readTotalTime()));
        }
    }

    public void cool() {
        long totalTime = readTotalTime();
        synchronized (samples) {
            for (Iterator<Sample> it = samples.iterator(); it.hasNext(); ) {
                final Sample sample = it.next();
                long processTime = readProcessTime(sample.pid);
                if (processTime < 0) {
                    // The process has ended.
                    it.remove();
                } else if (totalTime > sample.totalTime) {
                    it.remove();
                    final float share = 100f * (processTime - sample.processTime) / (totalTime - sample.totalTime);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<Float> finalValue = new ArrayList<Float>();
                            finalValue.add(share);
                            sample.process.put("finalValue", finalValue);
                        }
                    });
                }
            }
        }
    }

    /** Jiffies all CPUs have spent, from the first line of /proc/stat; 0 when unreadable. */
    private static long readTotalTime() {
        String[] fields = TemperatureReader.readLine(new File("/proc/stat")).split("\\s+");
        long total = 0;
        // cpu user nice system idle iowait irq softirq steal (guest time is inside user)
        for (int i = 1; i < fields.length && i <= 8; i++) {
            total += Long.parseLong(fields[i]);
        }
        return total;
    }

    /** utime + stime of the process in jiffies, or -1 when it has no stat file. */
    private static long readProcessTime(int pid) {
        String line = TemperatureReader.readLine(new File("/proc/" + pid + "/stat"));
        if (line.isEmpty()) {
            return -1;
        }
        // The name in parentheses may hold spaces; the fields after it start with the state (3rd).
        String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }

    private static class Sample {
        final Map<String, Object> process;
        final int pid;
        final long processTime;
        final long totalTime;

        Sample(Map<String, Object> process, int pid, long processTime, long totalTime) {
            this.process = process;
            this.pid = pid;
            this.processTime = processTime;
            this.totalTime = totalTime;
        }
    }
}
