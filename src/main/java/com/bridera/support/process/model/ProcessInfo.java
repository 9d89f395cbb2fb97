/*
 * Mutable holder for one process's details; DefaultFilter reads its package name, foreground flag,
 * importance, count and limit.
 */
package com.bridera.support.process.model;

public class ProcessInfo {
	public String packageName;
	public String label;
	public boolean foreground;
	public int importance;
	public int count;
	public int limit;
	public String tag;
	public String processName;
	public int pid;
	public int uid;
	public boolean isSystem;
}
