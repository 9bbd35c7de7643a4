/*
 * Builds a fixed list of six steps for a WelcomeBoard: an opening info step, four choice steps
 * made by choiceStep, and a closing info step. The with methods supply the starting selections for
 * the layout and colour steps. The theme selection is read from StyleInfo, and the font step
 * starts with none ticked. Each choice listener turns the tapped index into a value and passes it
 * to the matching CustomizationAction method, so a choice applies when it is made rather than at
 * the end.
 */
package me.dwnld.fragments.welcome.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.dwnld.R;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.customizeDialog.FontPacksAdapter;
import me.dwnld.fragments.customizeDialog.FragmentWelcomeColors;
import me.dwnld.fragments.welcome.data.CustomizationAction;
import me.dwnld.fragments.welcome.data.WelcomeBoard;
import me.dwnld.fragments.welcome.data.WelcomeChoiceStep;
import me.dwnld.fragments.welcome.data.WelcomeCustomizationInfoStep;
import me.dwnld.fragments.welcome.data.WelcomeStep;
import me.dwnld.utils.TypefaceHelper;

/**
 * Builds the welcome wizard: an opening step, then layout, theme, accent colour and font pack
 * choices, each reported to the CustomizationAction as soon as it is made, and a closing step.
 */
public class WelcomeBoardBuilder {
    /**
     * Same order as the TOC layout types 0 to 11 (and LayoutsAdapter's pages).
     */
    private static final int[] LAYOUT_LABELS = {R.string.label_small_image_squares,
            R.string.label_side_image_text, R.string.label_full_images, R.string.label_articles_cards,
            R.string.label_small_squares, R.string.label_text_only, R.string.label_mixed_grid,
            R.string.label_waterfall, R.string.label_channels_list, R.string.label_expandable_layout1,
            R.string.label_expandable_layout2, R.string.label_video_wall};

    /**
     * Eight accent colours; an option's index is its index in this array, both for display and
     * when the pick is reported.
     */
    private static final int[] ACCENT_COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00,
            0xFF8E24AA, 0xFF00ACC1, 0xFFFDD835, 0xFF212121};

    /**
     * Both default to 0 when their with method is not called.
     */
    private int mCurrentLayoutType;
    private int mAccentColor;

    public WelcomeBoardBuilder withCurrentLayoutType(int layoutType) {
        mCurrentLayoutType = layoutType;
        return this;
    }

    public WelcomeBoardBuilder withColors(int accentColor) {
        mAccentColor = accentColor;
        return this;
    }

    public WelcomeBoard build(final CustomizationAction action, ViewGroup root, View toolbar) {
        Context context = root.getContext();
        List<WelcomeStep> steps = new ArrayList<>();

        steps.add(new WelcomeCustomizationInfoStep()
                .withLayout(R.layout.welcome_step_info)
                .withToolbarTitle(R.string.welcome_title)
                .withToolbarIcon(R.drawable.icon_customization_colors)
                .withPositiveButtonText(R.string.welcome_start));

        WelcomeChoiceStep layouts = choiceStep(R.string.layout, R.drawable.icon_customization_templates);
        // Options are added in LAYOUT_LABELS order, so the tapped index is itself the layout type
        // passed on.
        for (int label : LAYOUT_LABELS) {
            layouts.withOption(context.getString(label), null, null);
        }
        // mCurrentLayoutType is used directly as the index of the selected option.
        steps.add(layouts.withSelected(mCurrentLayoutType)
                .withOnChoiceListener(new WelcomeChoiceStep.OnChoiceListener() {
                    @Override
                    public void onChoice(int index) {
                        action.onLayoutTypeChanged(index);
                    }
                }));

        // Index 0 is light and 1 is dark, matching the option order below; any stored theme other
        // than dark ticks light.
        final int[] themes = {FragmentWelcomeColors.COLOR_THEME_LIGHT, FragmentWelcomeColors.COLOR_THEME_DARK};
        steps.add(choiceStep(R.string.welcome_theme, R.drawable.ic_color_rings)
                .withOption(context.getString(R.string.welcome_light), null, null)
                .withOption(context.getString(R.string.welcome_dark), null, null)
                .withSelected(StyleInfo.getColorThemeStatic() == FragmentWelcomeColors.COLOR_THEME_DARK ? 1 : 0)
                .withOnChoiceListener(new WelcomeChoiceStep.OnChoiceListener() {
                    @Override
                    public void onChoice(int index) {
                        action.onThemeColorChanged(themes[index]);
                    }
                }));

        WelcomeChoiceStep colors = choiceStep(R.string.colors, R.drawable.ic_color_rings);
        // Stays -1 when mAccentColor matches none of the accents, so no colour starts ticked.
        int selectedColor = -1;
        for (int i = 0; i < ACCENT_COLORS.length; i++) {
            // The label is the colour as six hex digits with alpha masked off; 0xFF123456 would
            // read #123456.
            colors.withOption(String.format("#%06X", 0xFFFFFF & ACCENT_COLORS[i]), null, ACCENT_COLORS[i]);
            if (ACCENT_COLORS[i] == mAccentColor) {
                selectedColor = i;
            }
        }
        steps.add(colors.withSelected(selectedColor)
                .withOnChoiceListener(new WelcomeChoiceStep.OnChoiceListener() {
                    @Override
                    public void onChoice(int index) {
                        action.onColorPicked(ACCENT_COLORS[index]);
                    }
                }));

        WelcomeChoiceStep fonts = choiceStep(R.string.fonts, R.drawable.icon_customization_type);
        // Each pack is an array of at least three font names; the label reads pack[1] / pack[0]
        // and is drawn in pack[1]'s typeface.
        for (String[] pack : FontPacksAdapter.PACKS) {
            fonts.withOption(pack[1] + " / " + pack[0], TypefaceHelper.getFontByName(pack[1]), null);
        }
        // There is no withSelected here, so no font pack starts ticked.
        steps.add(fonts.withOnChoiceListener(new WelcomeChoiceStep.OnChoiceListener() {
            @Override
            public void onChoice(int index) {
                String[] pack = FontPacksAdapter.PACKS[index];
                // Passed as body pack[0], headline pack[1] and subheadline pack[2], following the
                // order of onFontsChanged's parameters.
                action.onFontsChanged(pack[0], pack[1], pack[2]);
            }
        }));

        // Uses the same layout as the opening step with its own title and button; on this last
        // step the board's next calls onFinish.
        steps.add(new WelcomeCustomizationInfoStep()
                .withLayout(R.layout.welcome_step_info)
                .withToolbarTitle(R.string.welcome_done_title)
                .withToolbarIcon(R.drawable.icon_customization_colors)
                .withPositiveButtonText(R.string.welcome_finish));

        return new WelcomeBoard(action, root, toolbar, steps);
    }

    /**
     * Shared setup for the choice steps; the step itself is returned so callers keep its
     * WelcomeChoiceStep methods.
     */
    private WelcomeChoiceStep choiceStep(int titleResId, int iconResId) {
        WelcomeChoiceStep step = new WelcomeChoiceStep();
        step.withLayout(R.layout.welcome_step_choice)
                .withToolbarTitle(titleResId)
                .withToolbarIcon(iconResId)
                .withPositiveButtonText(R.string.welcome_next);
        return step;
    }
}
