/*
 * Plays a fixed sequence of eleven audio clips one at a time and shows the matching title from a
 * string array above them. The user moves through the clips with next, previous, play/pause and a
 * repeat toggle, or picks a start and an end with two spinners. The nullable index is the one
 * cursor into both clips and verses. Each move resets the single MediaPlayer, loads clips[index]
 * from its raw resource descriptor, prepares and starts it, then shows verses[index]. The player's
 * completion listener advances to the next clip or, after looop, repeats the current one; reaching
 * the end choice shows the replay button. requestAudioFocus must run before removeAudioFocus,
 * because it initialises audioManager.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import java.util.Objects

/**
 * The same index selects both the clip in clips and the title in verses, so the two arrays
 * must stay in the same order.
 */
class S17 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Zero-based cursor into clips and verses, set to 0 in onCreate. It can step to -1 or 11 when
     * moving past either end. After playNext runs past the last clip it stays at 11, so a later
     * playPrevious lands back on the last clip at index 10.
     */
    var index: Int? = null
    internal lateinit var pulse: Animation
    /**
     * Eleven entries, matching the spinner values "1" to "11"; spinner value N selects clips[N -
     * 1].
     */
    var clips = arrayOf(
        R.raw.s231,
        R.raw.s232,
        R.raw.s233,
        R.raw.s234,
        R.raw.s235,
        R.raw.s236,
        R.raw.s237,
        R.raw.s238,
        R.raw.s239,
        R.raw.s2310,
        R.raw.s2311
    )
    /**
     * Assigned in onCreate before the first requestNewInterstitial call, which needs it to exist.
     */
    lateinit var mInterstitialAd: InterstitialAd
    var verses: Array<String>? = null
    lateinit var textFont: Typeface
    lateinit var audioManager: AudioManager
    lateinit var nameFont: Typeface
    /**
     * The single player for the activity. It is created already prepared in onCreate, then reused
     * through reset, setDataSource and prepare, and released in onDestroy.
     */
    var sound: MediaPlayer? = null
    var s: Int = 0
    /**
     * True while playing, so the next play pauses. looop keeps its own flag, looping.
     */
    var playing: Boolean = true
    /**
     * Starts false to match the completion listener set in onCreate, which advances with playNext;
     * the first looop tap switches to repeating.
     */
    var looping = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AdmobAds.loadNativeAds(this, null)
        // The start choice, 1 to 11, as strings that playRange and the replay handler parse with
        // Integer.parseInt.
        val firstAdapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11"))
        findViewById<Spinner>(R.id.sp_first).setAdapter(firstAdapter)
        // Listed in descending order, so the default first selection is "11" and a fresh range
        // runs from the first clip to the last.
        val endAdapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayOf("11", "10", "9", "8", "7", "6", "5", "4", "3", "2", "1"))
        findViewById<Spinner>(R.id.sp_end).setAdapter(endAdapter)
        // Registering a listener makes the panel clickable, so taps on it are consumed here
        // instead of reaching the views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
            }
        })
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.VISIBLE);
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE);
            }
        })
        // Confirms the range choice: it hides the panel and the replay button, then starts
        // playback from the chosen start clip.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                // Stop the current clip before playRange loads the chosen start clip into the same
                // MediaPlayer.
                sound!!.stop();

                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE);
                findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE);
                playRange();
            }
        })

        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one);
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse);
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000")
        // Loading a new ad each time one is closed means a loaded ad can be ready for the next
        // back press.
        mInterstitialAd.setAdListener(object : AdListener() {
            public override fun onAdClosed() {
                requestNewInterstitial()
            }
        })
        requestNewInterstitial()

        nameFont = Typeface.createFromAsset(getAssets(), "font/ar.ttf");
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont);
        findViewById<TextView>(R.id.s_name).setText("الضحى")
        textFont = Typeface.createFromAsset(getAssets(), "font/qww.ttf");
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont);
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont);
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont);
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont);

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        index = 0
        verses = resources.getStringArray(R.array.s23)
        // Shows the title for clip 0 before its audio starts, so text and sound begin in step.
        findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly; later clip changes reuse this instance instead of creating new ones.
        sound = MediaPlayer.create(this, clips!![index!!])
        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                playNext()
            }
        })
        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                playPrevious()
            }
        })
        // Auto-advance: each finished clip calls playNext, which also stops at the end choice.
        // looop replaces this listener on the same player.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            public override fun onCompletion(mp: MediaPlayer) {
                playNext()

            }
        })
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true
                sound!!.stop()
                // Subtracting 2 and then adding 1 gives the spinner value minus one: start "3"
                // gives index 2, the third clip. Unlike playRange, this path does not compare the
                // start with the end choice before playing.
                index = Integer.parseInt(findViewById<Spinner>(R.id.sp_first).getSelectedItem().toString()) - 2
                index = index!! + 1
                findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
                val afd = getResources().openRawResourceFd(clips!![index!!])
                sound!!.reset()
                sound!!.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getDeclaredLength()
                )
                sound!!.prepare()
                sound!!.start()
                afd.close()
            }
        })
    }

    /**
     * Stops the player, pops the title in with an animation, then either stops at the end choice
     * or loads and starts the following clip.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation =
            ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // The zero-based index plus one is compared with the 1-based end value. For end "5",
            // index 4 (the fifth clip) is prepared again for play once it ends, and replay shows.
            val end: Int? = Integer.parseInt(findViewById<Spinner>(R.id.sp_end).getSelectedItem().toString())
            if (index != null && Objects.equals(index!! + 1, end)) {
                // A stopped MediaPlayer must be prepared again before start, so this lets play()
                // restart the same clip. Setting playing to false makes the next play tap call
                // start rather than pause.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
                return
            }
            index = index!! + 1
            // Past the last clip, index becomes 11 and this array read throws before the player is
            // touched, so the catch block below handles the end of the list.
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            val afd = getResources().openRawResourceFd(clips!!.get(index!!))
            sound!!.reset()
            sound!!.setDataSource(
                afd.getFileDescriptor(),
                afd.getStartOffset(),
                afd.getDeclaredLength()
            )
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            // Reached past the last clip or when the end choice can't be parsed; it leaves the
            // stopped clip prepared, with the play icon and replay button showing. With start "5"
            // and end "3", playback runs on to the last clip and ends here.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Steps back one clip regardless of the start choice and hides the replay button, since
     * playback is moving again.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation =
            ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // From index 0 this gives -1, and the read on the next line throws before the player
            // is reset, so the catch block loads clip 0.
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            val afd = getResources().openRawResourceFd(clips!!.get(index!!))
            sound!!.reset()
            sound!!.setDataSource(
                afd.getFileDescriptor(),
                afd.getStartOffset(),
                afd.getDeclaredLength()
            )
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            // went before the first item: start again from the first one
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            val afd = getResources().openRawResourceFd(clips!!.get(index!!))
            sound!!.reset()
            sound!!.setDataSource(
                afd.getFileDescriptor(),
                afd.getStartOffset(),
                afd.getDeclaredLength()
            )
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    public override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->             // restore full volume

                if (sound == null || sound!!.isPlaying() == false) {
                    sound!!.setVolume(1.0f, 1.0f)
                }

            AudioManager.AUDIOFOCUS_LOSS ->             // Lost focus for an unbounded amount of time: stop playback and release media player
            {
                if (sound!!.isPlaying()) {
                    sound!!.stop()
                }
                sound!!.release()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->             // Lost focus for a short time: pause playback
            {
                if (sound!!.isPlaying()) sound!!.pause()
            }

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->             // Lost focus for a short time: keep playing
                // at an attenuated level
            {
                if (sound!!.isPlaying()) sound!!.setVolume(0.1f, 0.1f)
            }
        }
    }

    /**
     * Assigns the lateinit audioManager field that removeAudioFocus depends on, and registers this
     * activity as the focus listener for the music stream. It returns true only when focus is
     * granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true
        }
        return false
    }

    /**
     * Abandons focus for this listener. onBackPressed and onDestroy both call it, so on a back
     * press it runs twice.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts playback at the start choice and shows the replay button at once if that clip already
     * lies past the end choice.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation =
            ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        index = Integer.parseInt(findViewById<Spinner>(R.id.sp_first).getSelectedItem().toString())
        try {
            // spinner entries are 1-based
            index = index!!.minus(2)
            // Start "5" gives 5 - 2 = 3, then 4, the fifth clip. With start "5" and end "5", index
            // 4 doesn't equal 5, so the clip plays, and on completion playNext finds 4 + 1 == 5
            // and stops there.
            index = index!!.plus(1)
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
            val afd = getResources().openRawResourceFd(clips!!.get(index!!))
            sound!!.reset()
            sound!!.setDataSource(
                afd.getFileDescriptor(),
                afd.getStartOffset(),
                afd.getDeclaredLength()
            )
            sound!!.prepare()
            sound!!.start()
            afd.close()
            // If the start choice lies one past the end choice, the clip is stopped as soon as it
            // starts.
            val end: Int? = Integer.parseInt(findViewById<Spinner>(R.id.sp_end).getSelectedItem().toString())
            if (index != null && Objects.equals(index, end)) {
                sound!!.stop()
                // As in playNext, preparing after stop lets the next play tap start the same clip
                // again.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
            }
        } catch (e: Exception) {
            // Only the replay button changes; playing and the pause icon keep the values set at
            // the top of this method.
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Toggles pause and resume. It relies on playing matching the player's state, which the
     * navigation methods keep by setting it to true whenever they start a clip.
     */
    fun play(view: View) {
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        }
        playing = !playing
    }

    fun looop(view: View) {
        // looping off switches to repeating the same clip: when it ends, it starts again without
        // moving on.
        if (!looping) {
            val animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop),
                "rotation", 5f, 5f, 5f, -5f, 0f
            )
            // Each run goes through the rotation keyframes 5, 5, 5, -5, 0 degrees in 100 ms. A
            // repeat count of 10 gives 11 runs, about 1.1 seconds of wobble.
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    // A clip that has finished playing can be started again directly; it plays
                    // from its beginning, so the same clip loops without moving on.
                    sound!!.start()
                }
            })

            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1);
        } else {
            val animator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop),
                "rotation", 5f, 5f, 5f, -5f, 0f
            )
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()
            // Restores auto-advance by putting back the same behaviour onCreate installed.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    playNext();
                }
            })
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        // Flipped only after the listener is swapped, so the next tap takes the other branch.
        looping = !looping
    }

    /**
     * An interstitial is shown only if audio is still playing when back is pressed and an ad has
     * finished loading; with playback paused the activity simply finishes.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying()) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            }
            finish()
        } else {
            finish()

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Abandons focus and frees the player that onCreate created.
        removeAudioFocus()
        sound!!.release()
    }

    private fun requestNewInterstitial() {
        // Builds a default request; called once in onCreate and again after each ad is closed.
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
