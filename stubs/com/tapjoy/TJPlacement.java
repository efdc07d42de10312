// Stand-in for the Tapjoy SDK's placement (not the real SDK): answers a content request on the
// main looper, and showContent plays the content through.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;

public class TJPlacement {

    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private HashMap<String, String> auctionData;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.listener = listener;
    }

    private static TJError takeError() {
        TJError error = Tapjoy.nextError;
        Tapjoy.nextError = null;
        return error;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public HashMap<String, String> getAuctionData() { return auctionData; }
    public void setAuctionData(HashMap<String, String> auctionData) { this.auctionData = auctionData; }

    public TJPlacementVideoListener getVideoListener() { return videoListener; }
    public void setVideoListener(TJPlacementVideoListener videoListener) { this.videoListener = videoListener; }

    public boolean isContentReady() { return contentReady; }

    public void requestContent() {
        TJError error = takeError();
        post(() -> {
            if (error != null) {
                listener.onRequestFailure(this, error);
                return;
            }
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    /**
     * This stub does nothing unless content is ready. Nothing is displayed, unlike Tapjoy's
     * placement. A pending error fails only the video, after onContentShow.
     */
    public void showContent() {
        if (!contentReady) return;
        contentReady = false;
        TJError error = takeError();
        post(() -> {
            listener.onContentShow(this);
            if (videoListener != null) {
                videoListener.onVideoStart(this);
                if (error != null) {
                    videoListener.onVideoError(this, error.getMessage());
                } else {
                    videoListener.onVideoComplete(this);
                }
            }
            listener.onContentDismiss(this);
        });
    }

}
