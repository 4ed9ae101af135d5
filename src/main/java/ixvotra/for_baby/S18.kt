/*
 * Plays a run of eight raw audio clips, each paired with a text entry, in a full-screen activity,
 * moving on automatically or through forward and back buttons. A single MediaPlayer serves every
 * clip: each change stops it, resets it, loads a raw resource by file descriptor, then prepares
 * and starts it, while index picks both the clip and the text at the same position. Two spinners
 * give a one-based start and end number; playRange and the replay button begin at the start
 * number, and playNext halts at the end number, leaving the clip prepared and showing the replay
 * button. The play toggle trusts the playing flag, and looop switches the completion listener
 * between repeating the current clip and advancing. Audio focus is requested in onCreate and
 * abandoned on back and destroy, and an interstitial ad is loaded up front, reloaded after each
 * close and shown only on a back press while audio plays.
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

/**
 * Passes itself as the focus listener in requestAudioFocus, so the system's focus changes arrive
 * in onAudioFocusChange.
 */
class S18 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * The one player for the screen: MediaPlayer.create makes it in onCreate, and every later clip
     * change reuses it through reset and setDataSource instead of creating another.
     */
    var sound: MediaPlayer? = null
    /**
     * Assigned in requestAudioFocus, and removeAudioFocus reads it, so the calls from
     * onBackPressed and onDestroy depend on onCreate having requested focus first.
     */
    lateinit var audioManager: AudioManager
    lateinit var mInterstitialAd: InterstitialAd
    internal lateinit var pulse: Animation

    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface
    /**
     * Eight raw audio resources; index reads the same position here and in verses, so the string
     * array has to line up with this one entry for entry.
     */
    var clips = arrayOf(R.raw.s221, R.raw.s222, R.raw.s223, R.raw.s224, R.raw.s225, R.raw.s226, R.raw.s227, R.raw.s228)

    var verses: Array<String>? = null
    /**
     * Zero-based position into clips and verses; onCreate sets it to 0 before any method
     * dereferences it with !!.
     */
    var index: Int? = null
    var s: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setContentView(R.layout.s1)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AdmobAds.loadNativeAds(this,null)

        // The start choices are one-based, and the code that reads this spinner subtracts one, so
        // "1" maps to index 0.
        val s = arrayOf("1", "2", "3", "4", "5", "6", "7","8")
        val sp_s = findViewById<Spinner>(R.id.sp_first)
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, s)
        sp_s.adapter = adapter

        // Listed in descending order, so until the user changes it the end number is the first
        // item, 8, and a run plays through the last clip.
        val endNumbers = arrayOf("8","7","6","5", "4", "3", "2", "1")
        val sp = findViewById<Spinner>(R.id.sp_end)
        val adapter1 = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        sp.adapter = adapter1

        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener { }
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.VISIBLE)
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE)
            }
        })
        // Closes the panel, hides the replay button and hands off to playRange, which reads both
        // spinners.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
                playRange()
            }
        })
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        // Each close starts a fresh load, so an ad can be ready again for the next back press.
        mInterstitialAd.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()

            }
        })
        requestNewInterstitial()
        nameFont = Typeface.createFromAsset(getAssets(), "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        (findViewById<TextView>(R.id.s_name)).setText("الشرح")
        textFont = Typeface.createFromAsset(getAssets(), "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)
        val mAudioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        index = 0
        verses = getResources().getStringArray(R.array.s22)
        findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])

        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start follows with no
        // prepare call.
        sound = MediaPlayer.create(this, clips!![index!!])
        sound!!.start()

        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playNext()

            }
        })
        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playPrevious()


            }
        })
        // The default completion behavior: each finished clip moves on through playNext, which
        // also applies the end spinner. looop can replace this listener.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                playNext()
            }
        })
        // Restarts at the start spinner's clip and does not read the end spinner here; the end
        // check runs when this clip completes and playNext is called.
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true

                sound!!.stop()

                val start = findViewById<Spinner>(R.id.sp_first)
                val first = Integer.parseInt(start.selectedItem.toString())
                // For example, "3" gives (3 - 2) + 1 = 2, the third clip.
                index = (first - 2) + 1
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                val afd = getResources().openRawResourceFd(clips!![index!!])
                // reset returns the stopped player to its idle state, which setDataSource
                // requires, and prepare has to run before start.
                sound!!.reset()
                sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
                sound!!.prepare()
                sound!!.start()
                // MediaPlayer leaves the descriptor to the caller to close once setDataSource has
                // returned.
                afd.close()
            }
        })
    }

    /**
     * Called by the forward button and the default completion listener. It stops the player first,
     * so in both ending branches prepare brings the stopped player back to prepared, and play()
     * can then start the same clip again.
     */
    fun playNext() {
        sound!!.stop()


        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Scales the text from zero to full size about its center over 600 ms;
        // OvershootInterpolator makes it pass full size briefly before it settles.
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            val current = index
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            // The end spinner holds one-based numbers and index is zero-based: with "3" chosen,
            // playback stops once index 2 has played, and that clip is prepared again for play.
            val end = Integer.parseInt(endSpinner.selectedItem.toString())

            if (current != null) {
                // If the end number is below the current position, for example start "5" and end
                // "3", this test never matches on the way forward, so playback runs to index 7 and
                // the next step ends through the catch block.
                if (current + 1 == end) {
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
                    return
                }
            }
            // clips has eight entries (indices 0 to 7), so stepping past 7 throws and the catch
            // below shows the replay button instead of playing.
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = getResources().openRawResourceFd(clips!![index!!])
            sound!!.reset()

            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()
            sound!!.start()
            afd.close()

        } catch (error: Exception) {
            // index has already been incremented when the lookup throws, so after the last clip it
            // stays at 8 and playPrevious steps it back to 7. The player was stopped before the
            // try, so prepare readies the clip that was last loaded, ready for play().
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)

        }
    }

    /**
     * Steps back one clip without reading the start spinner, down to index 0, and hides the replay
     * button because playback resumes.
     */
    fun playPrevious() {
        try {
            findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)

            sound!!.stop()

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.setDuration(600)
            scaleAnimation.setInterpolator(OvershootInterpolator())
            findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
            try {
                // From index 0 this gives -1; the array lookup throws and the inner catch restarts
                // clip 0 instead.
                index = index!! - 1
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                val afd = getResources().openRawResourceFd(clips!![index!!])
                sound!!.reset()

                sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
                sound!!.prepare()
                sound!!.start()
                afd.close()
            } catch (error: Exception) {
                // Stopping again is allowed in the stopped state. index is then pinned at 0 and
                // clip 0 is reloaded the same way as above.
                sound!!.stop()
                index = 0
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                val  afd = getResources().openRawResourceFd(clips!![index!!])
                sound!!.reset()
                sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
                sound!!.prepare()
                sound!!.start()
                afd.close()
            }

        } catch (th: Throwable) {
            throw th
        }

    }

    /**
     * Transient loss only pauses and ducking only lowers the volume to a tenth, while full loss
     * stops and releases the player. None of these branches changes the playing flag or the play
     * button.
     */
    public override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->
                //restore the volume
                if (sound!! != null && !sound!!.isPlaying()) sound!!.setVolume(1.0f, 1.0f)
            AudioManager.AUDIOFOCUS_LOSS -> {
                //stop the playback and release the player
                if (sound!!.isPlaying()) sound!!.stop()
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                //pause the playback
                if (sound!!.isPlaying()) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                //set the volume
                if (sound!!.isPlaying()) sound!!.setVolume(0.1f, 0.1f)
        }
    }

    /**
     * Requests long-term focus on the music stream, with this activity as listener; the Boolean
     * tells whether the request was granted at once.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = (getSystemService(Context.AUDIO_SERVICE)) as AudioManager
        //Request audio focus for playback
        val result = audioManager.requestAudioFocus(this,
                //Use the music stream.
                AudioManager.STREAM_MUSIC,
                //Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN)

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }


    /**
     * Abandons the focus held under the same listener; both onBackPressed and onDestroy call it.
     */
    private fun removeAudioFocus(): Boolean {

        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts playback at the start spinner's clip, converting the number the same way the replay
     * button does: "3" becomes index 2.
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        val start = findViewById<Spinner>(R.id.sp_first)
        index = Integer.parseInt(start.selectedItem.toString())

        try {

            index = (index!! - 2) + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = getResources().openRawResourceFd(clips!![index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength())
            sound!!.prepare()
            sound!!.start()
            afd.close()

            val current = index
            val endSpinner = findViewById<Spinner>(R.id.sp_end)
            val end = Integer.parseInt(endSpinner.selectedItem.toString())

            if (current != null) {
                // Compares the zero-based index directly with the one-based end. Start "4" gives
                // index 3, and end "3" makes 3 == 3 true, so the clip that just started is stopped
                // and prepared again, and the replay button shows. For any other pair the clip
                // keeps playing and later completions go through playNext.
                if (current == end) {
                    sound!!.stop()
                    sound!!.prepare()
                    playing = false
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                    findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
                }
            }
        } catch (error: Exception) {
            // On failure this only shows the replay button; the playing flag and the pause icon
            // set above stay as they are.
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)

        }
    }
    /**
     * True while playing, so the next play pauses; looop keeps its own flag, looping. Starts true
     * because onCreate starts playback.
     */
    var playing = true
    /**
     * Starts false, which matches the advancing listener onCreate installs.
     */
    var looping = false
    /**
     * Only the flag decides between pause and start. After playNext or playRange stop at the end
     * and set playing to false, the next press starts the prepared clip from its beginning.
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
        // Turning looping on makes each completion replay the same clip. Otherwise completion
        // advances through playNext().
        if (looping == false) {
            // Keyframes of 5, 5, 5, -5 and 0 degrees over 100 ms; a repeat count of 10 runs the
            // animation 11 times, a shake of about 1.1 s.
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.setRepeatCount(10)
            animator.setDuration(100)
            animator.start()
            // A MediaPlayer keeps only one completion listener, so the advancing listener from
            // onCreate stops firing. Calling start from the completed state plays the same clip
            // again from its beginning.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    sound!!.start()
                }
            })
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.setRepeatCount(10)
            animator.setDuration(100)
            animator.start()
            // Restores advancing on completion, the same behavior onCreate installed.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    playNext()

                }
            })
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }

    /**
     * The interstitial is shown only if audio was playing at the moment of the back press;
     * otherwise the activity just finishes. finish is called in place of the superclass handler.
     */
    public override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            // isLoaded guards show, since an ad that requestNewInterstitial is still loading
            // cannot be shown yet.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show()
            }
            finish()
        } else {

            finish()
        }

    }

    /**
     * Abandons focus again and releases the player; after release no method may use sound.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    /**
     * Builds a request with default settings. It runs from onCreate and from onAdClosed, so
     * loading repeats after every ad is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()
                .build()
        mInterstitialAd.loadAd(adRequest)
    }
}
