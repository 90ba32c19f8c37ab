/*
 * Builds the settings screen, binds four switches and two scaling dropdowns, and runs each user
 * change as a coroutine task in the view's lifecycle scope, so tasks still pending end when the
 * view is destroyed. ViewModelProvider reaches getDefaultViewModelFactory below through
 * BaseFragment. Because SettingsViewModel's class name is among that factory's keys, it is built
 * with the shared preferences repository. Once the view exists, onViewCreated starts one more
 * task, with variant 4.
 */
package com.dravobex.livewallpaper.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.dravobex.livewallpaper.R
import unnamed.AppComponentImpl
import unnamed.BaseFragment
import unnamed.ComponentHolder
import unnamed.ImageScaleType
import unnamed.InjectingViewModelFactory
import unnamed.ScaleTypeLambda
import unnamed.SettingsPreviewLambda
import unnamed.SettingsViewModel
import unnamed.SuspendTask
import unnamed.TaskLauncher
import unnamed.VideoScaleType
import unnamed.ViewModelFactory

/** The settings screen: shows the stored settings and stores each change at once. */
class FragmentSettings : BaseFragment() {
    /**
     * Created on first access and kept by the provider while the fragment lives, so every later
     * read returns the same instance.
     */
    val viewModel: SettingsViewModel by lazy { ViewModelProvider(this)[SettingsViewModel::class.java] }
    /**
     * These views are set only in onCreateView, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var switchDarkMode: CompoundButton
    lateinit var autoCompleteImageScaling: AutoCompleteTextView
    lateinit var switchVideoAudio: CompoundButton
    lateinit var switchDoubleTapToPause: CompoundButton
    lateinit var switchPlayOffscreen: CompoundButton
    lateinit var autoCompleteVideoScaling: AutoCompleteTextView

    override fun getDefaultViewModelFactory(): ViewModelFactory {
        // The application must be a ComponentHolder whose component is an AppComponentImpl, or the
        // casts throw. The repository inside is lazy, so factories from separate calls share one.
        val parts = ((requireActivity().application as ComponentHolder).getComponent() as AppComponentImpl).viewModelFactoryParts()
        return InjectingViewModelFactory(parts.keys, super.getDefaultViewModelFactory(), parts.builder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        switchDarkMode = view.requireViewById(R.id.switchDarkMode)
        autoCompleteImageScaling = view.requireViewById(R.id.autoCompleteImageScaling)
        switchVideoAudio = view.requireViewById(R.id.switchVideoAudio)
        switchDoubleTapToPause = view.requireViewById(R.id.switchDoubleTapToPause)
        switchPlayOffscreen = view.requireViewById(R.id.switchPlayOffscreen)
        autoCompleteVideoScaling = view.requireViewById(R.id.autoCompleteVideoScaling)
        // Variant 1 stores dark mode and applies it; 3, 4 and 2 store settings 0, 2 and 3.
        for ((switch, variant) in listOf(switchDarkMode to 1, switchVideoAudio to 3, switchDoubleTapToPause to 4, switchPlayOffscreen to 2)) {
            // The listener runs on every change of the checked state, including a change made by
            // setChecked from code.
            switch.setOnCheckedChangeListener { _, checked -> launch(SettingsPreviewLambda(this, checked, null, variant)) }
        }
        autoCompleteImageScaling.setAdapter(labels(ImageScaleType.entriesList.map { it.labelRes() }))
        // The click index is the adapter position. It matches the entry's place in entriesList
        // because the labels are built in that order, so picking the second label passes 1.
        autoCompleteImageScaling.setOnItemClickListener { _, _, index, _ -> launch(ScaleTypeLambda(this, index, null, 0)) }
        autoCompleteVideoScaling.setAdapter(labels(VideoScaleType.entriesList.map { it.labelRes() }))
        autoCompleteVideoScaling.setOnItemClickListener { _, _, index, _ -> launch(ScaleTypeLambda(this, index, null, 1)) }
        return view
    }

    override fun onViewCreated(view: View) {
        launch(SuspendTask(this, null, 4))
    }

    private fun labels(resources: List<Int>) =
        ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, resources.map { getString(it) })

    private fun launch(block: Function2<*, *, *>) = TaskLauncher.launch(viewLifecycleOwner.lifecycleScope, null, null, block, 3)
}
