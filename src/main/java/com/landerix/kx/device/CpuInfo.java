/*
 * Counts the CPU cores once and caches the count in a static field. init lists the kernel's cpu
 * folders and falls back to the VM's processor count. getCoreCount runs init on first use.
 */
package com.landerix.kx.device;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * The number of CPU cores, as /sys/devices/system/cpu lists them (cpu0, cpu1, ...), or as the
 * VM reports when that folder cannot be read. Read once by init, or on first use.
 */
public final class CpuInfo {
    /**
     * Matches the whole name, so cpu0 and cpu12 count but cpufreq or cpuidle do not.
     */
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");
    private static int coreCount;

    private CpuInfo() {
    }

    public static synchronized void init() {
        int count = 0;
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return CPU_DIR.matcher(f.getName()).matches();
            }
        });
        if (cpus != null) {
            count = cpus.length;
        }
        if (count <= 0) {
            count = Runtime.getRuntime().availableProcessors();
        }
        // Never below 1, so the zero that getCoreCount reads as "not yet read" can only appear
        // before the first init.
        coreCount = Math.max(1, count);
    }

    public static synchronized int getCoreCount() {
        if (coreCount == 0) {
            init();
        }
        return coreCount;
    }
}
