package com.e.udk.foundation.utils;

import android.os.Build;

import java.io.FileInputStream;

public final class SoLibUtil {
    private SoLibUtil() {
    }

    /**
     * @return the ABI of the running process, read from the ELF header of its binary, or null
     */
    public static String getELFFileArch() {
        byte[] header = new byte[20];
        try (FileInputStream in = new FileInputStream("/proc/self/exe")) {
            if (in.read(header) == header.length && header[0] == 0x7f && header[1] == 'E') {
                boolean is64 = header[4] == 2;
                // e_machine, little endian
                int machine = (header[18] & 0xff) | ((header[19] & 0xff) << 8);
                switch (machine) {
                    case 40:
                        return "armeabi-v7a";
                    case 183:
                        return "arm64-v8a";
                    case 3:
                        return "x86";
                    case 62:
                        return "x86_64";
                    default:
                        return is64 ? "unknown64" : "unknown32";
                }
            }
        } catch (Throwable ignored) {
            // falls back to the ABI list below
        }
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : null;
    }
}
