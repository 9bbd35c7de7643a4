/*
 * Sends the user's ad display choices to the server. The options are serialized with Gson and
 * stamped with the current time in seconds. The outcome is reported through an
 * InteractionWithModelCallback.
 */
package me.dwnld.core.gateway.layers;

import com.android.volley.VolleyError;

import java.util.Date;

import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.gateway.interaction.InteractionWithModelCallback;
import me.dwnld.core.models.AdDisplayOptions;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.utils.Utils;

public class InteractionLayer {

    public InteractionLayer() {
    }

    public void adSettingsSave(AdDisplayOptions adDisplayOptions, final InteractionWithModelCallback<Void> callback) {
        PreviewInfo pInfo = Gateway.content().previewInfoGet();
        // Assumes preview info is present for both ids. Math.round of milliseconds over 1000.0
        // rounds to the nearest second; for example, 1500 ms gives 1.5, which rounds to 2.
        Gateway.api().adSettingsChanged(Utils.getGson().toJson(adDisplayOptions), pInfo.getPartnerApiId(), pInfo.getUserApiId(), Math.round(new Date().getTime()/1000.0), new ApiLayer.ApiCallback<Void>() {

                    @Override
                    public void onSuccess(Void response) {
                        callback.onRespond();
                        callback.ifSuccess(response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // onRespond runs first on both paths; the error path passes null, so the
                        // caller gets no VolleyError detail.
                        callback.onRespond();
                        callback.ifError(null);
                    }
                }


        );
    }
}
