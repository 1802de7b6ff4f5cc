/*
 * Singleton wrapper over the Umeng analytics agent, built lazily through a holder class, that
 * forwards process-kill notice to MobclickAgent.
 */
package com.tormeren.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class StatisticsHelper {

    private StatisticsHelper(){}

    public static StatisticsHelper getInstance(){
        return SingletonHolder.instance;
    }

    public void killProcess(Context context){
        MobclickAgent.onKillProcess(context);
    }

    private static class SingletonHolder{
        private static final StatisticsHelper instance=new StatisticsHelper();
    }
}
