/*
 * Maps a job index to a localized string, where 1 to 5 pick job_str_1 to job_str_5 and every other
 * int falls back to job_str_0.
 */
package com.evlevel.fanspiedemo.data;

import android.content.Context;

import com.evlevel.fanspiedemo.app.R;

public class JobInfo {
	public static String getJobByIndex(Context ctx,int index){
		String jobStr;
		switch (index) {
		case 1:
			jobStr = ctx
			.getString(R.string.job_str_1);
			break;
		case 2:
			jobStr = ctx
			.getString(R.string.job_str_2);
			break;
		case 3:
			jobStr = ctx
			.getString(R.string.job_str_3);
			break;
		case 4:
			jobStr = ctx
			.getString(R.string.job_str_4);
			break;
		case 5:
			jobStr = ctx
			.getString(R.string.job_str_5);
			break;
		// For example, index 0, 6 or -1 all return job_str_0.
		default:
			jobStr = ctx
			.getString(R.string.job_str_0);
			break;
		}
		return jobStr;
	}
}
