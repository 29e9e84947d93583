/*
 * Adds a scene identity string, null until set, to the timing fields every task event inherits.
 */
package com.dradelix.eightballpool.billiards.pool.sdk.events;

public class BaseTaskEvent extends BaseTimeEvent{

    public String sceneIdentity;


    public String getSceneIdentity() {
        return sceneIdentity;
    }

    public void setSceneIdentity(String sceneIdentity) {
        this.sceneIdentity = sceneIdentity;
    }
}
