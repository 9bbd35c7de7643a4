/*
 * Lets the user turn banner and full-screen ads on or off and choose how often full-screen ads
 * appear, saving each change through the gateway. onCreateView loads the stored AdDisplayOptions
 * and sets the switches from them before attaching their listener, so that setup does not trigger
 * a save. updateUiWithSwitches derives the frequency fields and status text from the current
 * switches and spinner. saveNewSwitchesState copies that state into adDisplayOptions, sends it,
 * and blocks the screen with a progress dialog until the reply arrives.
 */
package me.dwnld.settingsmenu.advertising;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.dwnld.R;
import me.dwnld.controllers.InterstitialAdController;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.gateway.interaction.InteractionWithModelCallback;
import me.dwnld.core.models.AdDisplayOptions;

public class FragmentAdSettings extends BaseAdvertisingFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Both tables are indexed by spinner position, so they need as many entries, in the same
     * order, as the spinner's string array. Position 0 pairs 8 articles with 15 * 60 = 900,
     * position 1 pairs 5 with 600, and position 2 pairs 3 with 300.
     */
    private static final int[] FREQUENCY_TIME = {15 * 60, 10 * 60, 5 * 60};
    private static final int[] FREQUENCY_ARTICLES_COUNT = {8, 5, 3};

    @Bind(R.id.switch_banners)
    SwitchCompat switchBanners;
    @Bind(R.id.switch_full_screen)
    SwitchCompat switchFullScreen;
    @Bind(R.id.spinner_each_article)
    AppCompatSpinner spinnerFrequency;
    @Bind(R.id.tv_ad_status)
    TextSwitcher textSwitcherAdStatus;
    @Bind(R.id.rl_frequency_container)
    View rlFrequencyContainer;
    /**
     * Non-cancelable dialog shown while a save is in flight.
     */
    ProgressDialog progressDialog;

    /**
     * Options read in onCreateView. When they are null, the switch and spinner listeners never
     * save.
     */
    AdDisplayOptions adDisplayOptions;

    /**
     * Both follow the spinner's selection (updateUiWithSwitches). They become -1 whenever
     * full-screen ads are off.
     */
    Integer frequencyArticlesCount;
    Integer frequencyTime;

    public static FragmentAdSettings newInstance() {
        return new FragmentAdSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_settings, container, false);
        ButterKnife.bind(this, view);
        adDisplayOptions = Gateway.content().adDisplayOptionsGet();
        switchBanners.setChecked(adDisplayOptions != null && adDisplayOptions.isShowBanners());
        switchFullScreen.setChecked(adDisplayOptions != null && adDisplayOptions.isShowInterstitials());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.ad_settings_progress_dialog_loading));
        progressDialog.setCancelable(false);

        textSwitcherAdStatus.setFactory(statusFactory);
        Animation in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        in.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        out.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        textSwitcherAdStatus.setInAnimation(in);
        textSwitcherAdStatus.setOutAnimation(out);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.ad_settings_periodically));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFrequency.setAdapter(adapter);

        int indexOfSelection = 0;

        // Maps the stored article frequency to a spinner position. A value of -1, or one not in
        // the table, leaves position 0. Example: a stored 5 matches index 1, which selects the
        // 5-article, 600 entry.
        if (adDisplayOptions != null) {
            if (adDisplayOptions.getArticleFrequency() != -1) {
                for (int i = 0; i < FREQUENCY_ARTICLES_COUNT.length; i++) {
                    if (adDisplayOptions.getArticleFrequency() == FREQUENCY_ARTICLES_COUNT[i]) {
                        indexOfSelection = i;
                    }
                }
            }
        }

        spinnerFrequency.setSelection(indexOfSelection);
        spinnerFrequency.setOnItemSelectedListener(this);

        switchBanners.setOnCheckedChangeListener(onCheckedChangeListener);
        switchFullScreen.setOnCheckedChangeListener(onCheckedChangeListener);

        // Sets the frequency fields and status text before any user change.
        updateUiWithSwitches();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUiWithSwitches();
    }

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves only when a switch now differs from the stored options, so a callback that
            // leaves both matching does nothing.
            if (adDisplayOptions != null
                    && (adDisplayOptions.isShowBanners() != switchBanners.isChecked()
                    || adDisplayOptions.isShowInterstitials() != switchFullScreen.isChecked())) {
                saveNewSwitchesState();
            }
        }
    };

    private void saveNewSwitchesState() {
        progressDialog.show();
        // Runs before the options are filled, so the frequency fields match the current
        // full-screen switch. Turning full-screen off therefore sends -1 for both.
        updateUiWithSwitches();
        adDisplayOptions.setShowBanners(switchBanners.isChecked());
        adDisplayOptions.setShowInterstitials(switchFullScreen.isChecked());
        adDisplayOptions.setInterstitialFrequency(frequencyArticlesCount, frequencyTime);
        InterstitialAdController.setUpdateNumber(frequencyArticlesCount);
        Gateway.interaction().adSettingsSave(adDisplayOptions, new InteractionWithModelCallback<Void>() {
            @Override
            public void onRespond() {
                // The reply may come after the fragment is detached, in which case the dialog is
                // left alone.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                progressDialog.dismiss();
            }

            @Override
            public void ifSuccess(Void response) {

            }

            @Override
            public void ifError(String error) {
                // The switches already show the new options; the failure is told.
                if (isPresent()) {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void updateUiWithSwitches() {
        final boolean isBanner = switchBanners.isChecked();
        final boolean isFullScreen = switchFullScreen.isChecked();

        // When full-screen is on, the frequency is the spinner's choice. When it is off, it is
        // cleared to -1.
        rlFrequencyContainer.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        if (isFullScreen) {
            // For example, spinner position 2 gives 3 articles and 300.
            frequencyArticlesCount = FREQUENCY_ARTICLES_COUNT[spinnerFrequency.getSelectedItemPosition()];
            frequencyTime = FREQUENCY_TIME[spinnerFrequency.getSelectedItemPosition()];
            textSwitcherAdStatus.setText(getString(isBanner ? R.string.ad_settings_banner_full_screen : R.string.ad_settings_full_screen));
        } else {
            frequencyArticlesCount = -1;
            frequencyTime = -1;
            textSwitcherAdStatus.setText(getString(isBanner ? R.string.ad_settings_banner : R.string.ad_settings_absent_message));
        }
    }

    @Override
    public void onDestroy() {
        ButterKnife.unbind(this);
        // Dismisses the dialog so that it does not outlive the fragment while a save is still
        // pending.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // The fields take the new position even when full-screen ads are off. A save happens only
        // when they are on and the article count differs from the stored one, for example choosing
        // position 0 (8) while 5 is stored.
        frequencyArticlesCount = FREQUENCY_ARTICLES_COUNT[position];
        frequencyTime = FREQUENCY_TIME[position];
        if (adDisplayOptions != null && adDisplayOptions.isShowInterstitials()) {
            if (frequencyArticlesCount != adDisplayOptions.getArticleFrequency()) {
                saveNewSwitchesState();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Field initializers run at construction, so the factory already exists when onCreateView
     * passes it to setFactory.
     */
    private ViewSwitcher.ViewFactory statusFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            // The TextSwitcher calls this to build its child views. Because setText needs those
            // views, setFactory precedes the first updateUiWithSwitches.
            TextView t = new TextView(getActivity());
            t.setGravity(Gravity.CENTER);
            t.setTextAppearance(getActivity(), R.style.AdSettingsStatus);
            return t;
        }
    };
}
