/*
 * Told by BaseInfoCollector.collect when it starts and how many milliseconds it took.
 */
package com.alsatec.tools_privacyspacy.collect.baseinfo;

public interface BaseInfoCollectListener {

    void onCollectStarted(long delayMills);

    void onCollectFinished(long timeShowedMills);
}
