/*
 * Plays a numbered sequence of 19 audio clips, one at a time, while a text view shows the matching
 * entry of a string array. onCreate wires up the views, fonts and ads, then starts clip 0 at once.
 * The player's completion listener calls playNext, so clips advance on their own until the end
 * spinner value is reached. playRange and the replay button restart from the start spinner value,
 * playPrevious steps back, and play and looop toggle pausing and single-clip repeat. All of these
 * share one MediaPlayer in sound plus the index, playing and looping fields, and switch clips by
 * calling reset, setDataSource, prepare and start on that player.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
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
import android.content.Context
import android.graphics.Typeface

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The activity is its own audio focus listener, so requestAudioFocus and removeAudioFocus pass
 * this, and onAudioFocusChange receives the changes.
 */
class S20 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {
    /**
     * Loaded in onCreate and attached to the start-range button; it is lateinit, so nothing may
     * read it before onCreate runs.
     */
    internal lateinit var pulse: Animation


    var s = 0

    /**
     * Position of the current clip, 0-based into clips and verses. It is nullable but set to 0 in
     * onCreate before any handler can run, and every !! read relies on that.
     */
    var index: Int? = null

    var verses: Array<String>? = null

    /**
     * The single player for this screen. It is created once in onCreate, then switched between
     * clips with reset and setDataSource rather than recreated, so a completion listener set on it
     * stays with it. It is released in onDestroy and on permanent focus loss.
     */
    var sound: MediaPlayer? = null


    /**
     * Raw audio in play order: 19 entries, so valid indices are 0 to 18, while the spinners offer
     * the matching 1-based numbers 1 to 19.
     */
    var clips =
        arrayOf(
            R.raw.s201,
            R.raw.s202,
            R.raw.s203,
            R.raw.s204,
            R.raw.s205,
            R.raw.s206,
            R.raw.s207,
            R.raw.s208,
            R.raw.s209,
            R.raw.s2010,
            R.raw.s2011,
            R.raw.s2012,
            R.raw.s2013,
            R.raw.s2014,
            R.raw.s2015,
            R.raw.s2016,
            R.raw.s2017,
            R.raw.s2018,
            R.raw.s2019


        )

    lateinit var nameFont: Typeface
    lateinit var textFont: Typeface




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AdmobAds.loadNativeAds(this, null)


        // Ascending, so the start spinner defaults to 1, the first clip.
        val firstNumbers = arrayOf(
            "1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "10", "11", "12",
            "13", "14", "15",
            "16", "17", "18",
            "19"
        )
        val firstAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, firstNumbers)
        findViewById<Spinner>(R.id.sp_first).adapter = firstAdapter


        // Descending, so the end spinner defaults to 19, and the default range covers every clip.
        val endNumbers = arrayOf(
            "19", "18", "17",
            "16", "15", "14",
            "13", "12", "11",
            "10", "9", "8",
            "7", "6", "5",
            "4", "3", "2",
            "1"
        )
        val endAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, endNumbers)
        findViewById<Spinner>(R.id.sp_end).adapter = endAdapter




        // An empty listener makes the panel clickable, so taps on its background are consumed
        // rather than reaching views below it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener { }

        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener { findViewById<LinearLayout>(R.id.ll_listen).visibility =
            View.VISIBLE }

        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
        }


        findViewById<ImageView>(R.id.img_shose).setOnClickListener {
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE

            playRange()
        }



        // The start button carries this animation for as long as the screen is shown.
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).animation = pulse






         // The interstitial must exist before onBackPressed reads it. Its listener loads a fresh
         // ad each time one is closed, so one can be ready for the next show.
         mInterstitialAd = InterstitialAd(this)

        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }

        requestNewInterstitial()

        // Both fonts come from the app's assets folder, and createFromAsset throws if a file is
        // missing.
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).typeface = nameFont

        findViewById<TextView>(R.id.s_name).text = "العلق"

        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).typeface = textFont
        findViewById<TextView>(R.id.tex_listen).typeface = textFont
        findViewById<TextView>(R.id.tex_end).typeface = textFont
        findViewById<TextView>(R.id.tex_first).typeface = textFont

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager


        // The screen starts at the first clip, and index and verses must be set before the text
        // view and the player below read them.
        index = 0
        // Index i of this array is the text for the clip at clips[i], so both must keep the same
        // order.
        verses = resources.getStringArray(R.array.s20)


        findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

        // Focus is requested before the first start. The result is not checked, so playback begins
        // either way.
        requestAudioFocus()
        // MediaPlayer.create returns a prepared player, so start can follow directly; later clip
        // changes go through reset and prepare instead.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()


        findViewById<ImageView>(R.id.pforward).setOnClickListener {
            playNext()

        }

        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()

        }

        // This is the default auto-advance: each finished clip calls playNext. looop swaps this
        // listener for one that repeats a single clip, and puts playNext back when repeat is
        // turned off.
        sound!!.setOnCompletionListener {
            playNext()
        }



        // Restarts from the start spinner value after a range has ended. The end value is not
        // checked here; playNext checks it when each clip completes.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()


            val start = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

            // Spinner values are 1-based and the clip array is 0-based, so this is start minus
            // one: choosing 5 plays clips[4].
            index = start - 2 + 1

            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]


            // The descriptor points at the clip inside the app package. It may be closed once
            // setDataSource has returned, which is why close comes last.
            val afd = resources.openRawResourceFd(clips[index!!])
            // reset returns the player to idle, and setDataSource needs that state whether the
            // player was stopped or still playing.
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()


        }


    }



    /**
     * Advances to the clip after index, or ends the range. Both the forward button and the
     * completion listener call it, so it first stops the player and marks playing true. It then
     * either loads index + 1, or, at the end value or past the last clip, leaves the player
     * stopped but prepared and shows the replay button.
     */
    fun playNext() {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true


        // Grows the verse text from zero to full size around its center, and runs again on every
        // clip change. playPrevious and playRange build the same animation.
        var scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f
        )


        scaleAnimation.duration = 600
        //Definimos o tipo de interpolador que será usado com esta animação
        scaleAnimation.interpolator = OvershootInterpolator()



        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            val current = index!!
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()
            // This compares the 0-based index plus one with the 1-based end value. With end 5,
            // playback runs through clips[4], prepares it again for play() and shows the replay
            // button.
            if (current + 1 == end) {

                // A stopped player must be prepared again before start, so this lets play restart
                // the current clip without reloading it.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }


            // Example: at index 2 with end 19, index becomes 3 and clips[3], the fourth clip,
            // starts.
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()


        } catch (ex: Exception) {
            // Reached when index + 1 runs past the arrays, as it does from index 18, or when the
            // spinner text does not parse. The stopped player is prepared, and the screen switches
            // to the ended state.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE


        }


    }


    /**
     * Steps back one clip without consulting the end value. Going back from index 0 gives -1, so
     * the array access throws, and the catch plays clip 0 instead.
     */
    fun playPrevious() {


        findViewById<ImageView>(R.id.replayy).visibility = View.GONE
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true


        var scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f
        )


        scaleAnimation.duration = 600
        //Definimos o tipo de interpolador que será usado com esta animação
        scaleAnimation.interpolator = OvershootInterpolator()



        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        try {
            index = index!! - 1

            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

        } catch (ex: Exception) {

            sound!!.stop()
            // From index 0 the decrement gave -1, so this goes back to clips[0] and verses[0] and
            // plays that clip again.
            index = 0
            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

        }


    }


    /**
     * Permanent loss stops and releases the player. Transient loss pauses it, and a loss that
     * allows ducking drops the volume to 10 percent. None of these branches updates playing or the
     * play icon.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {


            AudioManager.AUDIOFOCUS_LOSS -> {

                if (sound!!.isPlaying) {
                    sound!!.stop()

                }
                sound!!.release()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {

                if (sound!!.isPlaying) {
                    sound!!.pause()

                }
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (sound!!.isPlaying) {
                    sound!!.setVolume(0.1f, 0.1f)
                }


            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // The null check covers a gain that arrives before the player exists. Volume
                // returns to 1.0 only when the player is not currently playing.
                if (sound != null) {
                    if (!sound!!.isPlaying)
                        sound!!.setVolume(1.0f, 1.0f)
                }
            }
        }
    }

    /**
     * requestAudioFocus sets this field during onCreate; removeAudioFocus reads it, so it can only
     * run after that.
     */
    lateinit var audioManager: AudioManager
    /**
     * Asks for full focus on the music stream and reports whether it was granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val result = audioManager.requestAudioFocus(
            this,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }






    /**
     * Starts playback at the start spinner value, converted to index start - 1, and shows and
     * plays that clip. It then compares the new 0-based index directly with the 1-based end value.
     * When they match, for example start 6 and end 5, the clip is stopped and prepared and the
     * replay button appears. Any exception only shows the replay button.
     */
    fun playRange() {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true


        var scaleAnimation = ScaleAnimation(
            0f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, .5f,
            Animation.RELATIVE_TO_SELF, .5f
        )


        scaleAnimation.duration = 600
        //Definimos o tipo de interpolador que será usado com esta animação
        scaleAnimation.interpolator = OvershootInterpolator()



        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)

        val start = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

        index = start

        try {



            index = start - 2 + 1

            findViewById<TextView>(R.id.tex_soar).text = verses!![index!!]

            val afd = resources.openRawResourceFd(clips[index!!])
            sound!!.reset()
            sound!!.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
            sound!!.prepare()
            sound!!.start()
            afd.close()

            val current = index!!
            val end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()
            if (current == end) {

                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }


        } catch (ex: Exception) {
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE


        }


    }








    /**
     * True while playing, so the next play pauses. looop keeps its own flag, looping.
     */
    var playing = true
    /**
     * False means auto-advance is active; looop flips this after swapping the completion listener.
     */
    var looping = false


    /**
     * Called from the layout, hence the View parameter. It toggles between pause and start on the
     * shared player and swaps the icon. After a range ends, playing is false and the player is
     * prepared, so this starts the current clip again from its beginning.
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


    /**
     * Toggles single-clip repeat, and both branches wiggle the button. The rotation keyframes take
     * 100 ms and repeat 10 more times, about 1.1 s in all. Then a toast appears and the icon
     * changes.
     */
    fun looop(view: View) {


        if (!looping) {
            val mObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5f, 5f, 5f, -5f, 0f
            )

            mObjectAnimator.repeatCount = 10
            mObjectAnimator.duration = 100
            mObjectAnimator.start()



            sound!!.setOnCompletionListener {

                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                // start after completion plays the same clip again from its start, with no reload
                // needed.
                sound!!.start()


            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)


        } else {
            val mObjectAnimator = ObjectAnimator.ofFloat(
                findViewById<ImageView>(R.id.looop), "rotation",
                5f, 5f, 5f, -5f, 0f
            )

            mObjectAnimator.repeatCount = 10
            mObjectAnimator.duration = 100
            mObjectAnimator.start()


            sound!!.setOnCompletionListener {

                playNext()


            }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)


        }
        looping = !looping

    }



    /**
     * Gives up focus first. If audio is playing, it stops it and shows the interstitial when one
     * is loaded; either way the activity finishes, so the ad appears only when playback was
     * running.
     */
    override fun onBackPressed() {
        removeAudioFocus()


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

    /**
     * Releases focus and the player when the activity ends. sound must be non-null here, which
     * onCreate ensures.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }


    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Builds a default request and loads it into the existing interstitial. It is called once from
     * onCreate and again each time an ad is closed.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder()

            .build()

        mInterstitialAd.loadAd(adRequest)
    }
}
