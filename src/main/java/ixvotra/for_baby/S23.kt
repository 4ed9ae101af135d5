/*
 * Plays a fixed sequence of eight raw audio clips, showing the string at the same position in
 * R.array.s17 while each plays, with two spinners choosing a start and an end for a range. The
 * index field is the shared cursor: onCreate sets it to 0, and playNext, playPrevious, playRange
 * and the replay button move it and load the matching clip into one MediaPlayer through reset,
 * setDataSource, prepare and start. The completion listener decides what follows each clip, either
 * advancing or repeating, and looop swaps between the two. Audio focus is requested before the
 * first clip and abandoned on back and on destroy, and an interstitial ad is loaded again each
 * time one closes.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import kotlinx.android.synthetic.main.s1.*

class S23 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    // Clip positions line up with the entries of R.array.s17, and index selects both, so the two
    // must keep the same order and the string array needs at least as many entries.
    var clips: Array<Int> =
        arrayOf(
            R.raw.s171,
            R.raw.s172,
            R.raw.s173,
            R.raw.s174,
            R.raw.s175,
            R.raw.s176,
            R.raw.s177,
            R.raw.s178
        )
    var sound: MediaPlayer? = null
    var s = 0
    // True while a clip is meant to be sounding; play flips it, each navigation method sets it to
    // true, and stopping at the range end sets it to false.
    var playing = true
    var looping = false
    internal lateinit var pulse: Animation
    var index: Int? = null
    lateinit var audioManager: AudioManager
    var verses: Array<String>? = null
    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    lateinit var mInterstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        AdmobAds.loadNativeAds(this@S23, null)
        // The start choices list 1 to 8 in ascending order and the end choices list the same
        // values descending, so the first entry of each is selected by default and covers every
        // clip, 1 through 8.
        val adapter = ArrayAdapter(
            this@S23, 
            android.R.layout.simple_list_item_1,
            arrayOf("1", "2", "3", "4", "5", "6", "7", "8")
        )
        sp_first.adapter = adapter
        val adapter1 = ArrayAdapter(
            this@S23, 
            android.R.layout.simple_list_item_1,
            arrayOf("8", "7", "6", "5", "4", "3", "2", "1")
        )
        sp_end.adapter = adapter1
        // An empty listener still makes the panel clickable, so taps on it are consumed instead of
        // reaching the views beneath it.
        ll_listen.setOnClickListener { }
        shose_a.setOnClickListener {
            ll_listen.visibility = View.VISIBLE
        }
        img_close_shose.setOnClickListener { ll_listen.visibility = View.GONE }
        // Starting a range stops the current clip and hides both the panel and the replay button
        // before playRange loads the chosen start.
        img_shose.setOnClickListener {
            sound!!.stop()
            ll_listen.visibility = View.GONE
            replayy.visibility = View.GONE
            playRange()
        }
        pulse = AnimationUtils.loadAnimation(this,
            R.anim.animaa_one
        )
        img_shose.animation = pulse
        mInterstitialAd = InterstitialAd(this@S23)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Loading a new ad after each close keeps one ready for the next back press.
        mInterstitialAd.adListener =
            object : AdListener() {
                override fun onAdClosed() {
                    requestNewInterstitial()
                }
            }
        requestNewInterstitial()
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        s_name.typeface = nameFont
        s_name.text = "الزلزلة"
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        tex_shose.typeface = textFont
        tex_listen.typeface = textFont
        tex_end.typeface = textFont
        tex_first.typeface = textFont
        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Starts at the first entry; the completion listener then advances through playNext().
        index = 0
        verses = resources.getStringArray(R.array.s17)
        tex_soar.text = verses!![index!!]
        // The request is made before the first start and also sets audioManager, which
        // removeAudioFocus relies on later.
        requestAudioFocus()
        // MediaPlayer.create returns a prepared player, so start can follow at once; every later
        // clip reuses this same player rather than creating a new one.
        sound = MediaPlayer.create(this@S23, clips[index!!])
        sound!!.start()
        pforward.setOnClickListener(View.OnClickListener { playNext() })
        ppack.setOnClickListener(View.OnClickListener { playPrevious() })
        // This listener makes playback advance on its own; looop replaces it with a repeat
        // listener and later puts a playNext listener back.
        sound!!.setOnCompletionListener {
            playNext()
        }
        replayy.setOnClickListener {
            replayy.visibility = View.GONE
            pplay.setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            // Same start as playRange: a start value of 3 gives index 3 - 2 + 1 = 2, the third
            // clip; unlike playRange, no end check follows here.
            index = sp_first.selectedItem.toString()
                .toInt() - 2 +1
            tex_soar.text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()
        }
    }

    // Advances to the next entry, or stops once the entry just played is the selected end value.
    fun playNext() {
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the text from zero to full size around its centre over 600 ms, overshooting
        // slightly before it settles.
        val scaleAnimation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(scaleAnimation)
        try {
            // Compares the 0-based index plus one with the end spinner's 1-based value; the
            // stopped entry is prepared again for play.
            if (index!! + 1 == sp_end.selectedItem.toString().toInt()) {
                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.visibility = View.VISIBLE
                return
            }
            // With end 5, index 3 moves to 4 and plays; the next completion finds 4 + 1 == 5 and
            // stops.
            index = index!! + 1
            tex_soar.text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()
        } catch (e: Exception) {
            // Reached when the cursor runs past the last clip: start 6 with end 3 never matches,
            // so index reaches 8 and the lookup throws. Index stays at 8, and the same stopped
            // state as the end branch is shown.
            sound!!.prepare()
            playing = false
            pplay.setBackgroundResource(R.drawable.pplay)
            replayy.visibility = View.VISIBLE
        }
    }

    fun playPrevious() {
        // Replay is hidden because stepping back always resumes playback.
        replayy.visibility = View.GONE
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(scaleAnimation)
        try {
            // The spinners are not consulted, so this can move below the chosen start; at index 0
            // it gives -1, the lookup throws, and control goes to the catch below.
            index = index!! - 1
            tex_soar.text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()
        } catch (e: Exception) {
            // Before the first item: fall back to the first one
            sound!!.stop()
            index = 0
            tex_soar.text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()
        }
    }

    // Ducking lowers the volume to 10%, a transient loss pauses, a permanent loss stops and
    // releases the player, and regaining focus restores full volume only when the player is not
    // playing. A paused clip is not restarted here.
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying)
                        sound!!.setVolume(
                            0.1f,
                            0.1f
                        )
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                    if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying) sound!!.stop()
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_GAIN ->
                    if (sound!! != null) if (!sound!!.isPlaying) sound!!.setVolume(
                        1.0f,
                        1.0f
                    )
            else -> {
            }
        }
    }

    // Asks for lasting focus on the music stream with this activity as the listener, and returns
    // true only when the request is granted.
    private fun requestAudioFocus(): Boolean {
        audioManager =
            getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    // Depends on audioManager having been set by requestAudioFocus during onCreate.
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    fun playRange() {
        sound!!.stop()
        pplay.setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        tex_soar.startAnimation(scaleAnimation)
        // Reads the start spinner's 1-based value before it is converted to a 0-based index.
        index = sp_first.selectedItem.toString().toInt()
        try {
            // Spinner values are 1-based, the arrays 0-based
            index = index!!-2+1
            tex_soar.text = verses!![index!!]
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd!!.close()
            // Compares the 0-based index with the end value as read: start 3 with end 2 gives
            // index 2, which matches, so the clip that just started is stopped and prepared again,
            // and replay is shown.
            if (index == sp_end.selectedItem.toString().toInt()) {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                pplay.setBackgroundResource(R.drawable.pplay)
                replayy.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            // If loading fails, only the replay button is made visible.
            replayy.visibility = View.VISIBLE
        }
    }

    // Toggles pause and resume; looop keeps its own flag, looping.
    fun play(view: View) {
        // The action is chosen from the playing flag rather than from isPlaying, so that flag has
        // to stay in step with the player.
        if (playing) {
            sound!!.pause()
            pplay.setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            pplay.setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }

    // Turning looping on makes each completion restart the same clip; otherwise completion
    // advances through playNext().
    fun looop(view: View) {
        if (!looping) {
            val animator = ObjectAnimator.ofFloat(
                looop,
                "rotation",
                5f,
                5f,
                5f,
                -5f,
                0f
            )
            // A repeatCount of 10 runs the 100 ms wiggle 11 times, about 1.1 s in all.
            animator.repeatCount = 10
            animator.setDuration(100)
            animator.start()
            // Only the completion listener changes here; index stays as it is, so calling start
            // after completion plays the same clip again from its beginning.
            sound!!.setOnCompletionListener {
                pplay.setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(
                this@S23,
                "تكرار الاية باستمرار",
                Toast.LENGTH_SHORT
            ).show()
            looop.setBackgroundResource(R.drawable.rep1)
        } else {
            val animator = ObjectAnimator.ofFloat(
                looop,
                "rotation",
                5f,
                5f,
                5f,
                -5f,
                0f
            )
            animator.repeatCount = 10
            animator.setDuration(100)
            animator.start()
            sound!!.setOnCompletionListener { playNext() }
            Toast.makeText(
                this@S23,
                "ايقاف التكرار والتشغيل التلقائى",
                Toast.LENGTH_SHORT
            ).show()
            looop.setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    override fun onBackPressed() {
        removeAudioFocus()
        // An interstitial is shown only when a clip was playing and an ad has loaded; in both
        // branches the activity finishes.
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
            finish()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        // Frees the player's native resources, so sound must not be used after this point.
        sound!!.release()
    }

    private fun requestNewInterstitial() {
        // Builds a default request with no extra options and starts a fresh load into the same ad
        // object.
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
