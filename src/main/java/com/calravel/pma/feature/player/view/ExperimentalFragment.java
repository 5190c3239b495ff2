/*
 * Shows a toggle group for choosing the live player implementation and keeps it in step with the
 * view model in both directions. Changes to the current player type check the matching button, and
 * a user check sends the matching type back through selectPlayer. Two static maps convert between
 * player types and button ids, so any added type needs an entry in both.
 */
package com.calravel.pma.feature.player.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.databinding.FragmentPlayerExperimentalBinding;
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType;
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(Fragment.class)
public class ExperimentalFragment extends Hilt_ExperimentalFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExperimentalViewModel viewModel = new ViewModelProvider(this).get(ExperimentalViewModel.class);
        FragmentPlayerExperimentalBinding binding = FragmentPlayerExperimentalBinding.inflate(inflater, container, false);
        LiveData<LivePlayerFactoryType> currentPlayerType = viewModel.getCurrentPlayerType();
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed even
        // if the fragment lives on.
        currentPlayerType.observe(getViewLifecycleOwner(), type -> checkButton(binding.toggleButtonGroup, getCheckBtnId(type)));
        // The listener also fires on uncheck, so only the newly checked button is reported.
        binding.toggleButtonGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                viewModel.selectPlayer(getPlayerType(checkedId));
            }
        });
        return binding.getRoot();
    }

    /**
     * Returns 0 for a type with no button, and checkButton treats 0 as "check nothing".
     */
    private static @IdRes
    int getCheckBtnId(LivePlayerFactoryType pt) {
        switch (pt) {
            case EXO:
                return R.id.exo_player;
            case SBT:
                return R.id.sbt_player;
            case SBT_TWEAKED:
                return R.id.sbt_player_tweaked;
        }
        return 0;
    }

    private static LivePlayerFactoryType getPlayerType(int checkedId) {
        // The inverse of getCheckBtnId. An id that matches none of the three buttons falls through
        // to LangUtils.error().
        return checkedId == R.id.sbt_player ? LivePlayerFactoryType.SBT : checkedId == R.id.exo_player ? LivePlayerFactoryType.EXO : checkedId == R.id.sbt_player_tweaked ? LivePlayerFactoryType.SBT_TWEAKED : (LivePlayerFactoryType) LangUtils.error();
    }

    private static void checkButton(MaterialButtonToggleGroup group, @IdRes int checkBtn) {
        if (checkBtn != 0) {
            group.check(checkBtn);
        }
    }
}
