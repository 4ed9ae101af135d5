/*
 * Shows a fullscreen screen that plays nine raw audio clips in order, each with a matching title,
 * over a start and end number picked in two spinners. One MediaPlayer created in onCreate is
 * reused for every clip: playNext(), playPrevious(), playRange() and the replay button stop it,
 * reset it, point it at the chosen raw resource, then prepare and start it, while the shared index
 * picks both the clip and its title. The completion listener advances automatically until looop()
 * swaps in one that restarts the same clip. The playing flag tracks the pause button for play().
 * Audio focus is requested before the first clip and abandoned on back press and on destroy, and
 * an interstitial ad is reloaded whenever one closes.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener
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
 * Plays the clips in clips in order. The same index selects both the clip in clips and its title
 * in verses.
 */
class s28 : AppCompatActivity(), OnAudioFocusChangeListener {
    /**
     * Nine clips, so valid index values are 0 to 8; the spinners offer the numbers 1 to 9, which
     * map to index 0 to 8.
     */
    var clips =arrayOf(
        R.raw.s12_1,
        R.raw.s12_2,
        R.raw.s12_3,
        R.raw.s12_4,
        R.raw.s12_5,
        R.raw.s12_6,
        R.raw.s12_7,
        R.raw.s12_8,
        R.raw.s12_9
        )
        internal lateinit var   pulse: Animation
        /**
         * Set to 0 in onCreate before any use; after the last clip playNext() can leave it at 9,
         * one past the end.
         */
        var index: Int?=null
        var s:Int = 0
        /**
         * True while playing, so the next play() pauses. looop() keeps its own flag, looping.
         */
        var playing: Boolean = true
        var looping = false
        /**
         * Created once in onCreate and then reused through reset() for every later clip, so
         * listeners set on it by looop() stay with the same player.
         */
        var sound: MediaPlayer?=null
        var verses: Array<String>? = null
        lateinit var audioManager: AudioManager
        lateinit var nameFont: Typeface
        lateinit var textFont: Typeface
    lateinit var mInterstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Leaves orientation to the system, so the screen may rotate.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        AdmobAds.loadNativeAds(this, null)
        val  firstNumbers = arrayOf("1","2","3","4","5","6","7","8","9")
        val spinner = findViewById<Spinner>(R.id.sp_first)
        var adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        spinner.adapter = adapter
         // Listed in descending order so that the spinner's default first item is "9"; with
         // sp_first defaulting to "1", the default range covers all nine clips.
         val  endNumbers = arrayOf("9","8","7","6","5","4","3","2","1")
        val spinner1 = findViewById<Spinner>(R.id.sp_end)
         adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        spinner1.adapter = adapter
        // An empty listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views beneath it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {}
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                findViewById<LinearLayout>(R.id.ll_listen).visibility=View.VISIBLE
            }
        })
        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            }
        })
        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The current clip is stopped here, and playRange() then loads the clip chosen in
                // sp_first.
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                playRange()
            }
        })
        // The pulse animation is attached to img_shose.
        pulse = AnimationUtils.loadAnimation(this , R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation=pulse
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd.adListener = object: AdListener() {
            override fun onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial()
            }

        }
        // Loads the first ad now so one may be ready by the time onBackPressed() checks isLoaded.
        requestNewInterstitial()
        nameFont= Typeface.createFromAsset(assets,"font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface=nameFont
        findViewById<TextView>(R.id.s_name).setText("الهمزة")
        textFont= Typeface.createFromAsset(assets,"font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface=textFont
        findViewById<TextView>(R.id.tex_listen).typeface=textFont
        findViewById<TextView>(R.id.tex_end).typeface=textFont
        findViewById<TextView>(R.id.tex_first).typeface=textFont
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0

        // verses is read with the same index as clips, so this array is expected to hold at least
        // nine entries.
        verses = resources.getStringArray(R.array.s12)
        findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])

        // Must run before removeAudioFocus(), because it is what initializes the lateinit
        // audioManager field.
        requestAudioFocus()
        // MediaPlayer.create() returns an already prepared player, so start() can follow directly
        // without prepare().
        sound = MediaPlayer.create(this , clips[index!!])
        sound!!.start()
        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                playNext()
            }
        })
        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                playPrevious()
            }
        })
        // When a clip finishes, playNext() moves on to the next one. looop() replaces this listener.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(p0: MediaPlayer?) {
                playNext()
            }
        })
        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<ImageView>(R.id.replayy).visibility=View.GONE
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true

                // The player is stopped first so that the reset and reload below begin from a
                // known state.
                sound!!.stop()
                val spinner: Spinner = findViewById(R.id.sp_first)
                val text = spinner.selectedItem.toString()
                val i_first = text.toInt()
                // Works out to i_first - 1, turning the 1-based spinner number into an array
                // index; for example, "1" gives 0 and "9" gives 8.
                index = (i_first-2).plus(1)
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                val afd = resources.openRawResourceFd(clips[index!!])
                // reset() returns the player to its idle state, which is required before
                // setDataSource() can give it a new clip.
                sound!!.reset()
                sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                sound!!.prepare()
                sound!!.start()
                // The descriptor is closed only after prepare(), once the player has read from it.
                afd.close()
            }

        })
    }


    /**
     * Moves to the next clip. Past the last clip, the array access throws, and the catch shows the
     * replay button. index is left one past the end, so playPrevious() can still step back.
     */
    fun playNext() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Grows the title from zero to full size around its own centre over 600 ms; the overshoot
        // interpolator carries it slightly past full size before it settles.
        val scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            val current = index
            val spinner: Spinner = findViewById(R.id.sp_end)
            val text = spinner.selectedItem.toString()
            val i_end = text.toInt()
            // index + 1 is compared with the number chosen in sp_end, before the next clip is
            // loaded. For example, choosing "5" stops once index 4 has played, and that clip is
            // prepared again for play().
            if (current != null && current + 1 == i_end) {
                // After stop() a MediaPlayer must be prepared again before start(), so this lets
                // play() resume the same clip when the user presses play.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE
                return
            }
            // If the end number is below the clip being played, the match above is never hit; for
            // example, with index 5 and end "3", index keeps climbing to 9, clips[9] throws, and
            // the catch below takes over.
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }catch (e:Exception){
            // Reached when index has gone past the last clip; the player still holds the previous
            // clip in its stopped state, so prepare() readies it for play().
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

        }
    }
    /**
     * Steps back one clip and clears the replay button. From index 9, left by playNext(), it goes
     * to 8 and plays the last clip again.
     */
    fun playPrevious() {
        findViewById<ImageView>(R.id.replayy).visibility=View.GONE

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            // From index 0 this gives -1, so verses!![-1] throws before the player is reset, and
            // the catch reloads index 0 instead.
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        } catch (e: Exception) {
            // Before the first item: fall back to the first one
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> {
                // A permanent loss stops playback and then releases the player.
                if (sound!!.isPlaying)
                    sound!!.stop()
                sound!!.release()
                sound!!
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                // Lost focus for a short time: pause without releasing the player
                if (sound!!.isPlaying) sound!!.pause()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                if (sound!!.isPlaying) sound!!.setVolume(0.1f, 0.1f)
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Focus regained: restore full volume
                if (sound!! != null) {
                    if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
                }
            }
        }
    }

    /**
     * Requests lasting focus on the music stream, with this activity as the listener for later
     * changes that arrive in onAudioFocusChange().
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val result = audioManager.requestAudioFocus(
            this,
            // Use the music stream.
            AudioManager.STREAM_MUSIC,
            // Request permanent focus.
            AudioManager.AUDIOFOCUS_GAIN
        )

        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result
    }

    /**
     * Gives up the focus taken in requestAudioFocus(), using the same listener.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.abandonAudioFocus(this)
    }

    /**
     * Starts from the number chosen in sp_first instead of the current index. It stops at once
     * when that number lies one past the end chosen in sp_end, and handles out-of-range like
     * playNext().
     */
    fun playRange() {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        val scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 600
        scaleAnimation.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        val spinner: Spinner = findViewById(R.id.sp_first)
        val text = spinner.selectedItem.toString()
        // index briefly holds the raw spinner number here and becomes an array index on the next
        // step.
        index = text.toInt()
        try {
            // Same mapping as the replay button: "1" gives 0 and "9" gives 8.
            index = index!! - 2 + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()
            val current = index
            val spinner: Spinner = findViewById(R.id.sp_end)
            val text = spinner.selectedItem.toString()
            val i_end = text.toInt()
            if (current != null && current == i_end) {
                // The clip has already started, so it is stopped again and prepared, leaving the
                // player ready for play() to start it over.
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

            }
        }catch (e:Exception){
            // Only the replay button is shown here; playing and the pplay image keep the values
            // set at the top of this method.
            findViewById<ImageView>(R.id.replayy).visibility=View.VISIBLE

        }
    }


    /**
     * When playing is true the clip pauses, otherwise it resumes. The button image follows the new
     * state.
     */
    fun play(view: View) {
        // After playNext() or playRange() stops at the end of the range, playing is false and the
        // player is prepared, so this branch calls start() and plays that clip again.
        if (playing) {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
        } else {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

        }
        playing = !playing
    }
    /**
     * When looping is off, each completion now restarts the same clip, so it loops. Otherwise
     * completion advances through playNext() again.
     */
    fun looop(view: View) {
        if (!looping) {
            val animator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            // Ten repeats means the wobble runs eleven times at 100 ms each, about 1.1 seconds in
            // total.
            animator.repeatCount = 10
            animator.duration = 100;
            animator.start()
            // sound is never reassigned after onCreate, so this listener stays in place across
            // clip changes until looop() is called again.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
                override fun onCompletion(p0: MediaPlayer?) {
                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                    // On completion the player is already in its completed state, so start() plays
                    // the same clip again from the beginning.
                    sound!!.start()
                }
            })
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {
            val animator =
                ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100;
            animator.start()
            // Puts back the advancing behaviour that onCreate first installed.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(p0: MediaPlayer?) {

                    playNext()

                }
            })
            Toast.makeText(this , "ايقاف التكرار والتشغيل التلقائى" , Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        // The flag flips after the listener is swapped, so it records the mode that was just
        // turned on.
        looping = !looping
    }
    /**
     * Releases audio focus, then shows the interstitial only if a clip was playing and an ad has
     * finished loading, and closes the screen in either case.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying){
        sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }
        finish()}
        else{
        finish()}
    }

    /**
     * Releases the player after giving up audio focus.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }

    /**
     * Called from onCreate and again after each ad closes, so a fresh ad is loading for the next
     * back press.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }
}
