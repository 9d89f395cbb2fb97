/*
 * Reads CPU figures through shell commands. The total and idle tick counts come from the first,
 * aggregate line of /proc/stat, and getTopOutput captures one pass of top as text. Both tick
 * methods return -1 when the output is empty, has no newline, or cannot be parsed.
 */
package com.bridera.support.supervision.monitor;

import com.bridera.support.shell.ShellExecutor;
import com.bridera.support.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuUtils {
	public static long getTotalCpuTicks() {
		long ticks = -1;
		Logger.debug("CpuHelper", "getCPUTickNum");
		String cpuStat = ShellExecutor.execute(-1, "cat /proc/stat");

		if (cpuStat == null || cpuStat.equals(""))
			return ticks;

		int firstLine = cpuStat.indexOf("\n");

		if (firstLine != -1) {
			String firstLineOfCpuStat = cpuStat.substring(0, firstLine);
			Logger.verbose("CpuHelper", "Cpu stat:" + firstLineOfCpuStat);
			// The first line reads like "cpu 10 2 30 400 ..."; index 0 is the label, so the sum
			// starts at 1. With 10, 2, 30 and 400 the total is 442, and a non-numeric field leaves
			// -1.
			String[] cpuInfo = firstLineOfCpuStat.split("\\s+");
			long sum = 0;
			try {
				for (int i = 1; i < cpuInfo.length; i++) {
					sum += Long.valueOf(cpuInfo[i]);
				}
				ticks = sum;
			} catch (NumberFormatException nex) {
			}
		}
		return ticks;
	}

	public static long getIdleCpuTicks() {
		long cpuTime = -1;
		Logger.debug("CpuHelper", "getIdleCpuTickNum");
		String cpuStat = ShellExecutor.execute(-1, "cat /proc/stat");

		if (cpuStat == null || cpuStat.equals(""))
			return cpuTime;

		int firstLine = cpuStat.indexOf("\n");

		if (firstLine != -1) {
			String firstLineOfCpuStat = cpuStat.substring(0, firstLine);
			Logger.verbose("CpuHelper", "Cpu stat:" + firstLineOfCpuStat);
			String[] cpuInfo = firstLineOfCpuStat.split("\\s+");
			try {
				// Index 4 is the fourth number after the label, the idle column of /proc/stat; in
				// the example line above that is 400.
				cpuTime = Long.valueOf(cpuInfo[4]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException nex) {
			}
		}
		return cpuTime;
	}

	public static String getTopOutput() {
		StringBuffer sb = new StringBuffer();
		String topData = null;
		Process process =null;
		BufferedReader in = null;
		int cnt =0;
		try {
			// Runs top once, with -m to limit the number of entries, and puts a header line in
			// front.
			process =  Runtime.getRuntime().exec("top -n 1 -m 3");
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			sb.append("-----------top cpu----------\r\n");
			String line = null;
			while ((line=in.readLine()) != null) {
				sb.append(line);
				sb.append("\r\n");
				cnt++;
			}
			// fall back to the plain command when "-m" gives no output
			if(cnt ==0){
				process =  Runtime.getRuntime().exec("top -n 1");
				in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				while ((line=in.readLine()) != null) {
					sb.append(line);
					sb.append("\r\n");
				}
			}

			// On an IOException topData stays null. A string that holds only the header means both
			// commands printed nothing.
			topData = sb.toString();
		} catch (IOException e) {
		}finally{
			if(process!=null){
				process.destroy();
				process = null;
			}
			if(in !=null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return topData;
	}

}
