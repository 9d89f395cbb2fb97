/*
 * Throttles server requests to a daily count through two counters: one persisted in CloudCoreDao
 * and one kept in static memory. allowRequest is the only entry point and is synchronized. It
 * consults the persisted counter first and the in-memory one only if that passes. Both counters
 * reset on the first request of a new calendar day.
 */
package com.bridera.support.cloud.core;

import com.bridera.support.cloud.CloudCoreDao;
import com.bridera.support.locator.PrefsRegistry;
import com.bridera.support.util.DateUtil;

import java.util.Date;

public class RequestLimiter {
    public static long lastRequestTime = 0;
    public static int requestCount = 0;
    
    private static boolean checkDailyLimit(){
        // check daily quota
        boolean passed = false;
        Date newDate = new Date(System.currentTimeMillis());
        Date oldDate = new Date(lastRequestTime);
        if(!DateUtil.isSameDay(newDate, oldDate)){
            requestCount = 0;
            passed = true;
        }else{
            // Counts from 0 to 200 pass: a new day resets to 0 and then increments to 1, so 201
            // calls pass and the 202nd is refused. Refused calls still increment the count and
            // move lastRequestTime.
            if(requestCount <= 200){
                passed = true;
            }
        }
        requestCount++;
        lastRequestTime = System.currentTimeMillis();
        return passed;
    }
    
    private static boolean checkRequestQuota(){
        // Same rule as checkDailyLimit, but the time and count survive process restarts because
        // they are read from and written back to preferences on every call.
        CloudCoreDao dao = PrefsRegistry.getInstance(CloudCoreDao.class);
        long lastRequestTime = dao.getLong("LAST_REQUEST_TIME", 0L);
        int repCount = dao.getInt("REQUEST_TIMES", 0);
        Date newDate = new Date(System.currentTimeMillis());
        Date oldDate = new Date(lastRequestTime);
        boolean passed = false;
        if(!DateUtil.isSameDay(newDate, oldDate)){
            repCount = 0;
            passed = true;
        }else{
            if(repCount <= 200){
                passed = true;
            }
        }
        repCount++;
        dao.putLong("LAST_REQUEST_TIME", System.currentTimeMillis());
        dao.putInt("REQUEST_TIMES", repCount);
        return passed;
    }

    /** 
     * Check today's request quota
     * 
     * @return {@code false} denies server request
     */
    public synchronized static boolean allowRequest(){
        // check request quota
        boolean passed = checkRequestQuota();
        // Short-circuit evaluation means the in-memory counter is neither checked nor incremented
        // when the persisted quota has already refused.
        passed = passed && checkDailyLimit();
        return passed;
    }
}
