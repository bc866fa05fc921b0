package dev.seltadex.apps.anexplorer;

import com.welvelix.common.ad.AdController;

public class DocumentsActivity$MoveTask$2 implements Runnable {
    public final DocumentsActivity.MoveTask this$1;

    public DocumentsActivity$MoveTask$2(DocumentsActivity.MoveTask moveTask) {
        this$1 = moveTask;
    }

    @Override
    public void run() {
        // Skip if the activity is closing. Otherwise show any ready ad, then load the next one for
        // a later operation.
        if (!this$1.this$0.isFinishing()) {
            AdController.getInstance().showInterstitialAdIfLoaded(this$1.this$0, "I_Operation");
            AdController.getInstance().loadInterstitialAd(this$1.this$0, "I_Operation");
        }
    }
}
