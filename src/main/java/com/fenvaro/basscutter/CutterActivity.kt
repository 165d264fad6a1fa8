/*
 * Runs the screen for cutting one audio file, whose title and path arrive as intent extras. On
 * first creation it asks the view model to load the file, then mirrors the view model's live data
 * onto the waveform view and the time labels: trim mode, start and end times, playback position,
 * player state and waveform. Button clicks and the waveform's seek and drag callbacks go back into
 * the view model. Effects are set through dialog fragments, and saving goes from SaveDialog to a
 * SavedFragment. Playback is paused when a drag ends, on save and in onPause, and leaving always
 * goes through a confirmation dialog.
 */
package com.fenvaro.basscutter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenvaro.basscutter.view.CutterWaveformView
import app.player.ads.AdManager
import databinding.ActivityCutterBinding
import dialog.FadeDialogFragment
import app.bass.dialog.PitchDialogFragment
import dialog.SaveDialog
import dialog.TempoDialogFragment
import dialog.VolumeDialogFragment
import resources.Strings
import saved.SavedFragment
import app.music.ThemeConfigurator
import util.DisplayUtil
import viewmodel.CutterViewModel

class CutterActivity : AppCompatActivity() {
    /**
     * The view model outlives configuration changes, so a loaded file and its edit state survive
     * recreation; observeViewModel relies on this when it checks playerState before loading.
     */
    private val viewModel: CutterViewModel by viewModels<CutterViewModel>()

    private lateinit var binding: ActivityCutterBinding

    private var cutTitle: String? = null
    private var path: String? = null

    companion object {
        /**
         * The "title" and "path" keys must match the ones read in onCreate. If one side is
         * renamed, the extra comes back null: the title shows blank and no file is loaded.
         */
        fun start(context: Context, title: String, path: String) {
            val intent = Intent(context, CutterActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    /**
     * Runs during construction, before onCreate, so the ad manager gets the activity before any
     * view exists.
     */
    init {
        AdManager.instance.init(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeConfigurator.applyTheme(this)

        binding = ActivityCutterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Both extras are null if the activity is started without start(). A null path skips
        // loading in observeViewModel, and showSaveDialog falls back to an empty title.
        cutTitle = intent.getStringExtra("title")
        path = intent.getStringExtra("path")
        updateTitle()
        observeViewModel()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun updateTitle() {
        binding.titleView.text = cutTitle
        binding.titleView.isSelected = true
    }

    private fun observeViewModel() {
        // Loading happens only when a path extra was passed and the view model has no file yet: a
        // configuration change keeps the loaded file and the edit. reset() runs first so state
        // from an earlier file is cleared. The observers below are registered afterwards and still
        // receive the latest values.
        path?.takeIf { viewModel.playerState().value == null }?.let {
            viewModel.reset()
            viewModel.load(it)
        }
        // Each observer that handles start, end or trim also recomputes the duration label from
        // selectedDuration(). This keeps the label current whichever of the three values changes
        // last.
        viewModel.trimEnabled().observe(this) { trim ->
            binding.waveformView.setTrim(trim)
            binding.trimOnButton.setSelected(trim)
            binding.trimOffButton.setSelected(!trim)
            binding.durationView.text = DisplayUtil.formatTime(viewModel.selectedDuration())
        }
        viewModel.startTime().observe(this) { start ->
            binding.startTimeView.text = DisplayUtil.formatTime(start.toLong())
            binding.durationView.text = DisplayUtil.formatTime(viewModel.selectedDuration())
        }
        viewModel.endTime().observe(this) { end ->
            binding.endTimeView.text = DisplayUtil.formatTime(end.toLong())
            binding.durationView.text = DisplayUtil.formatTime(viewModel.selectedDuration())
        }
        viewModel.position().observe(this) { position ->
            binding.waveformView.setCurrentPosition(position)
        }
        // The player state pair does two separate jobs. A first value of 1 rebuilds the waveform
        // markers from the totals and the current start and end positions, and any other value
        // leaves them as they are. A true second value refreshes the play button, the jump buttons
        // and the waveform's playing flag from isPlaying().
        viewModel.playerState().observe(this) { p ->
            if (p.first == 1) {
                binding.waveformView.setupMarkers(
                    viewModel.totalDuration(),
                    viewModel.frameCount(),
                    viewModel.startPosition(),
                    viewModel.endPosition()
                )
            }
            if (p.second) {
                updatePlaybackUi(viewModel.isPlaying())
            }
        }
        viewModel.waveform().observe(this) { p ->
            binding.waveformView.setWaveform(p.first, p.second)
        }
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener(this::handleBack)
        binding.saveButton.setOnClickListener(this::showSaveDialog)

        binding.waveformView.setOnWaveformListener(object : CutterWaveformView.OnWaveformListener {

            // Tapping to seek clears both marker selection buttons. Ending a drag instead selects
            // the button for the dragged marker: type 1 selects start, type 2 selects end, and any
            // other type selects neither.
            override fun onSeek(time: Int) {
                viewModel.seek(time)
                binding.selectStartButton.setSelected(false)
                binding.selectEndButton.setSelected(false)
            }

            override fun onDragStart(type: Int) {
                viewModel.startDrag(type)
            }

            override fun onDragMove(time: Int) {
                viewModel.drag(time)
            }

            override fun onDragEnd(type: Int) {
                // Playback is paused when a drag ends, so it does not keep running from a position
                // that the new marker may have invalidated.
                viewModel.pause()
                binding.selectStartButton.setSelected(type == 1)
                binding.selectEndButton.setSelected(type == 2)
            }

        })

        binding.trimOnButton.setOnClickListener(this::enableTrim)
        binding.trimOffButton.setOnClickListener(this::disableTrim)
        binding.playButton.setOnClickListener(this::togglePlayback)
        binding.seekLeftButton.setOnClickListener(this::seekLeft)
        binding.seekRightButton.setOnClickListener(this::seekRight)
        binding.scrollLeftButton.setOnClickListener(this::scrollLeft)
        binding.scrollRightButton.setOnClickListener(this::scrollRight)
        binding.jumpEndButton.setOnClickListener(this::jumpToEnd)
        binding.jumpStartButton.setOnClickListener(this::jumpToStart)
        binding.zoomInButton.setOnClickListener(this::zoomIn)
        binding.zoomOutButton.setOnClickListener(this::zoomOut)
        binding.volumeButton.setOnClickListener(this::showVolumeDialog)
        binding.tempoButton.setOnClickListener(this::showTempoDialog)
        binding.pitchButton.setOnClickListener(this::showPitchDialog)
        binding.fadeButton.setOnClickListener(this::showFadeDialog)
    }

    private fun handleBack(v: View) {
        onBackPressed()
    }

    private fun seekLeft(v: View) {
        // Nudges by 100 from the view model's start position, not from the current playhead. For
        // example, a start position of 5000 seeks to 4900 here and to 5100 in seekRight.
        binding.waveformView.seekTo(viewModel.startPosition() - 100)
    }

    private fun seekRight(v: View) {
        binding.waveformView.seekTo(viewModel.startPosition() + 100)
    }

    private fun scrollLeft(v: View) {
        // Both scroll buttons offset from endPosition, whereas the seek buttons use startPosition.
        binding.waveformView.scrollTo(viewModel.endPosition() - 100)
    }

    private fun scrollRight(v: View) {
        binding.waveformView.scrollTo(viewModel.endPosition() + 100)
    }

    private fun jumpToEnd(v: View) {
        // The jump buttons act only while playing. updatePlaybackUi also enables them only during
        // playback, so this check guards against a click that arrives after playback stops.
        if (viewModel.isPlaying()) {
            binding.waveformView.seekTo(viewModel.currentPosition())
        }
    }

    private fun jumpToStart(v: View) {
        if (viewModel.isPlaying()) {
            binding.waveformView.scrollTo(viewModel.currentPosition())
        }
    }

    private fun zoomIn(v: View) {
        binding.waveformView.zoom(1)
    }

    private fun zoomOut(v: View) {
        binding.waveformView.zoom(2)
    }

    private fun showVolumeDialog(v: View) {
        // Each dialog gets its own fragment tag, so the fragment manager can tell the different
        // dialogs apart.
        VolumeDialogFragment().show(supportFragmentManager, "CutterVolumeDialogFragment")
    }

    private fun showTempoDialog(v: View) {
        TempoDialogFragment().show(supportFragmentManager, "CutterTempoDialogFragment")
    }

    private fun showPitchDialog(v: View) {
        PitchDialogFragment().show(supportFragmentManager, "CutterPitchDialogFragment")
    }

    private fun showFadeDialog(v: View) {
        FadeDialogFragment().show(supportFragmentManager, "CutterFadeDialogFragment")
    }

    private fun showSaveDialog(v: View) {
        // "Cutter" identifies this screen both to SaveDialog and to the SavedFragment opened after
        // saving.
        SaveDialog(this, cutTitle ?: "", "Cutter") { title, path, codec ->
            saveAndShow(title, path, codec)
        }.show()
    }

    /**
     * The path parameter shadows the activity's path field: it is the destination chosen in the
     * save dialog. Saving is requested before pausing, and the result fragment then receives the
     * same title, path and codec.
     */
    private fun saveAndShow(title: String, path: String, codec: String) {
        viewModel.save(path, codec)
        viewModel.pause()
        val savedFragment = SavedFragment.newInstance(title, path, codec, "Cutter")
        savedFragment.show(supportFragmentManager, "CutterSavedFragment")
    }

    private fun enableTrim(v: View) {
        viewModel.setTrim(true)
    }

    private fun disableTrim(v: View) {
        viewModel.setTrim(false)
    }

    private fun togglePlayback(v: View) {
        viewModel.togglePlay()
    }

    private fun updatePlaybackUi(play: Boolean) {
        binding.waveformView.setPlaying(play)
        binding.playButton.setSelected(play)
        binding.jumpEndButton.setEnabled(play)
        binding.jumpStartButton.setEnabled(play)
    }

    /**
     * The hardware back key is consumed and routed to the confirmation dialog. Every other key
     * returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return false
    }

    override fun onBackPressed() {
        // The dialog cannot be cancelled by tapping outside it or by pressing back. Only OK
        // finishes the activity, and Cancel just dismisses the dialog, so back presses never close
        // the screen directly.
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setMessage(Strings.exitMessage)
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            finish()
        }
        builder.show()
    }

    override fun onPause() {
        super.onPause()
        // Pausing here stops playback whenever the activity leaves the foreground, including while
        // the exit dialog is finishing it.
        viewModel.pause()
    }
}
