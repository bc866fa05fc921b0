/*
 * Holds one process-wide, mutable list of MopubAdRenderCreator instances. getInstance uses
 * double-checked locking on the volatile field, so concurrent first calls create only one
 * controller.
 */
package com.welvelix.common.ad.mopub;

import java.util.ArrayList;
import java.util.List;

public class MopubAdRenderCreatorController {

    public static volatile MopubAdRenderCreatorController gInstance;

    public static MopubAdRenderCreatorController getInstance() {
        if (gInstance == null) {
            synchronized(MopubAdRenderCreatorController.class) {
                if (gInstance == null) {
                    gInstance = new MopubAdRenderCreatorController();
                }
            }
        }

        return gInstance;
    }

    public List<MopubAdRenderCreator> mRendererCreators = new ArrayList<>();
}
