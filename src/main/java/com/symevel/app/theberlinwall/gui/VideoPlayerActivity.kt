/*
 * Plays a media stream from a path passed in the intent and closes itself through the close button
 * or after an error popup. Audio paths and paths with mIsVideoEingemauert set are played as given;
 * any other path is rewritten by keeping its file name, replacing OLD_FILE_EXTENSION with
 * NEW_POSTFIX and prefixing NEW_PREFIX. A MediaController bound to the VideoView provides playback
 * controls, kept on screen for audio once prepared, and any playback error is answered with a
 * popup whose text depends on the audio flag.
 */
package com.symevel.app.theberlinwall.gui

import android.graphics.PixelFormat
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.symevel.app.theberlinwall.R
import com.symevel.app.theberlinwall.gui.base.BaseActivity
import com.symevel.app.theberlinwall.shared.LoggingTags
import com.symevel.app.theberlinwall.utils.StatusBar
import com.symevel.app.theberlinwall.utils.setStatusBarColor

class VideoPlayerActivity : BaseActivity() {
    private var mVideoView: VideoView? = null
    private var mMediaController: MediaController? = null
    private var mPath: String? = null
    private var mPlayAudio = false
    private var mIsVideoEingemauert = false

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        // Use a translucent window format.
        getWindow().setFormat(PixelFormat.TRANSLUCENT)

        setContentView(R.layout.layout_mediaview)
        mPlayAudio = getIntent().getBooleanExtra("INTENT_BOOLEAN_PLAY_AUDIO", false)
        mPath = getIntent().getStringExtra("INTENT_STRING_STREAM_PATH")
        mIsVideoEingemauert = getIntent().getBooleanExtra("INTENT_BOOLEAN_IS_VIDEO_EINGEMAUERT", false)
        Log.v(LoggingTags.TAG_MODEL, "path to play is " + mPath)

        // Worked example: a path a/b/clip.m3u8 gives file name clip.m3u8, then
        // clip/medium/medium.mp4, then NEW_PREFIX followed by that. A path without a slash gives
        // index 0, so the whole path counts as the file name, and replace acts on every occurrence
        // in it, not only at the end.
        if (!mPlayAudio && !mIsVideoEingemauert) {
            // find start of the file name
            val fileNameIndex = mPath!!.lastIndexOf('/') + 1
            // cut filename from string
            var fileString = mPath!!.substring(fileNameIndex)
            // replace old file extension in filename string with new postfix
            fileString = fileString.replace(OLD_FILE_EXTENSION, NEW_POSTFIX)
            // put old filename string to new URI prefix
            mPath = NEW_PREFIX + fileString
            Log.v(LoggingTags.TAG_MODEL, "Update video path to play to " + mPath)
        }

        mVideoView = findViewById<VideoView>(R.id.videoContent)
        mVideoView!!.setKeepScreenOn(true)

        val video = Uri.parse(mPath)

        Log.v(LoggingTags.TAG_MODEL, "URI to play is " + video)
        mVideoView!!.setVideoURI(video)
        mMediaController = MediaController(this)
        // The controller drives the VideoView as its player and is anchored to it for placement on
        // screen.
        mMediaController!!.setMediaPlayer(mVideoView)
        mMediaController!!.setAnchorView(mVideoView)

        mVideoView!!.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            // show(0) keeps the controls visible with no timeout for audio; for video they appear
            // only on demand.
            if (mPlayAudio) {
                mMediaController!!.show(0)
            }
        })

        // Returning true marks the error as handled, so the VideoView shows no dialog of its own
        // and no completion callback follows.
        mVideoView!!.setOnErrorListener { player, what, extra ->
            Log.v(LoggingTags.TAG_GUI, "handled error for media player " + what)
            this@VideoPlayerActivity.showErrorPopup(mPlayAudio)
            true
        }

        mVideoView!!.setMediaController(mMediaController)
        mVideoView!!.requestFocus()
        // Calling start before preparation is allowed; the VideoView begins playback once the
        // media is ready.
        mVideoView!!.start()

        setStatusBarColor(this, StatusBar.black, false)

        val closeButton = findViewById<Button>(R.id.closeButton)
        closeButton.setOnClickListener(View.OnClickListener {
            finish()
        })

    }

    /**
     * Both paths end in finish: the neutral OK button closes this activity after the matching
     * audio or video message.
     */
    fun showErrorPopup(isAudio: Boolean) {
        val alertDialogBuilder =
            AlertDialog.Builder(this)

        if (isAudio) {
            alertDialogBuilder.setMessage(resources.getText(R.string.keyAlertMusicFailedMessage))
        } else {
            alertDialogBuilder.setMessage(resources.getText(R.string.keyAlertVideoFailedMessage))
        }
        alertDialogBuilder.setNeutralButton(
            resources.getText(R.string.keyOK)
        ) { dialog, id -> finish() }

        alertDialogBuilder.show()
    }

    companion object {
        /**
         * Used only in onCreate's path rewrite, as NEW_PREFIX plus the file name with
         * OLD_FILE_EXTENSION replaced by NEW_POSTFIX.
         */
        private const val NEW_POSTFIX = "/medium/medium.mp4"
        private const val NEW_PREFIX =
            "http://streams.example/assets/streams/final_android/"
        private const val OLD_FILE_EXTENSION = ".m3u8"
    }
}
