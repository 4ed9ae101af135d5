/*
 * Plays a fixed list of bundled audio clips in order and shows each clip's title from a string
 * array, with two spinners to choose the first and last track. onCreate sets up the views, ads and
 * fonts, then starts clip 0. From there the player's completion listener calls playNext, which
 * advances index until it reaches the chosen end track or runs off the list. The handlers share
 * one MediaPlayer in sound, the zero-based index and the playing and looping flags. Track changes
 * follow one order: stop, reset, setDataSource from a raw resource descriptor, prepare, start,
 * then close the descriptor.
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
 * Plays a list of 17 tracks: clips holds the audio and verses the matching titles, both read
 * at the same zero-based index.
 */
class S10 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener {




    /**
     * Loaded from an animation resource in onCreate and attached to the play-range button.
     */
    internal lateinit var pulse : Animation

    /**
     * Shown from onBackPressed. Because it is lateinit, onCreate must assign it before any back
     * press can reach it.
     */
    lateinit var mInterstitialAd: InterstitialAd


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)



        // full screan

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        AdmobAds.loadNativeAds(this, null)

        //spinner_position_search

        var spinner = findViewById<Spinner>(R.id.sp_first)
        // The labels are the one-based track numbers "1" to "17". playRange and the replay button
        // parse the selected label with toInt and subtract one, so the labels must stay numeric
        // and line up with the 17 clips.
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayOf(

            "1","2","3","4","5","6","7","8","9" ,"10","11","12","13","14","15","16","17"
        ))

        var spinner_end = findViewById<Spinner>(R.id.sp_end)
        // The numbers are listed in descending order so that the spinner's default first item is
        // "17", meaning playback runs to the last track unless the user picks otherwise. playNext
        // compares this number with index + 1.
        spinner_end.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayOf(

            "17","16","15","14","13","12","11","10","9" ,"8","7","6","5","4","3","2","1"
        ))


        // Registering even an empty listener makes the panel clickable, so taps on it are consumed
        // instead of reaching the views beneath it.
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {

        }

        // show linear listen

        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.VISIBLE
            }
        })

        // close linear listen

        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
            }
        })

        findViewById<ImageView>(R.id.img_shose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                // Stops the current clip and hides the panel and the replay button, then restarts
                // from the chosen first track through playRange.
                sound!!.stop()
                findViewById<LinearLayout>(R.id.ll_listen).visibility = View.GONE
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                playRange()


            }
        })


        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)


        //show ad
        mInterstitialAd = InterstitialAd(this)
        // set the ad unit ID
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        // Loading a fresh ad as soon as the shown one closes keeps one ready for the next back
        // press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                requestNewInterstitial()

            }
        }
        // Load ads into Interstitial Ads
        requestNewInterstitial()


        //font style name
        nameFont = Typeface.createFromAsset(assets, "font/ar.ttf")
        // The name label uses the first asset font, while the four labels below share the second
        // one.
        findViewById<TextView>(R.id.s_name).setTypeface(nameFont)
        findViewById<TextView>(R.id.s_name).setText("الطارق" )


        //font style name
        textFont = Typeface.createFromAsset(assets, "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)


        val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        index = 0
        // Titles must follow the same order as clips, or the shown name won't match the track.
        verses = getResources().getStringArray(R.array.s30)
        // Shows the title for index 0 so it matches the clip started just below.
        findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])


        // This call also assigns audioManager, which removeAudioFocus reads later, so it has to
        // run before any back press or destroy.
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly without a prepare call.
        sound = MediaPlayer.create(this , clips[index!!])
        sound!!.start()


        findViewById<ImageView>(R.id.pforward).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) { playNext()  }
        })


        findViewById<ImageView>(R.id.ppack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) { playPrevious()  }
        })


        // This listener makes playback advance on its own: when a clip finishes, playNext loads
        // the next one. looop swaps this listener for a repeat listener and later puts it back.
        sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer) {

                this@S10.playNext()
            }
        })


        findViewById<ImageView>(R.id.replayy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<ImageView>(R.id.replayy).visibility = View.GONE
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                playing = true

                sound!!.stop()

                var textFromSpinner = findViewById<Spinner>(R.id.sp_first).selectedItem.toString()

                // Subtracting 2 and adding 1 turns the one-based label into a zero-based index, so
                // label "5" gives index 4, the fifth clip. Unlike playRange, this path does no end
                // check, and later tracks rely on playNext.
                index = textFromSpinner.toInt() - 2 + 1
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])

                var afd = resources.openRawResourceFd(clips[index!!])

                // reset returns the stopped player to its idle state, so a new data source can be
                // set on the same instance.
                sound!!.reset()
                sound!!.setDataSource(
                    afd!!.getFileDescriptor(),
                    afd!!.getStartOffset(),
                    afd!!.getDeclaredLength()
                )
                sound!!.prepare()
                sound!!.start()
                afd!!.close()





            }
        })


    }




    lateinit  var nameFont : Typeface
    lateinit  var textFont : Typeface
    /**
     * One player is reused for every track and is given a new source on each change instead of
     * being recreated. It is nullable but set in onCreate before any handler can run.
     */
    var sound : MediaPlayer? = null
    var  s  : Int =0
    /**
     * Zero-based position into both clips and verses. It is null until onCreate sets it to 0.
     */
    var index : Int? = null
    var  verses : Array<String>? = null
    /**
     * Raw audio resources in play order. There are 17 of them, matching both spinners' range of 1
     * to 17.
     */
    var clips: Array<Int> = arrayOf(
        R.raw.s301, R.raw.s302, R.raw.s303, R.raw.s304, R.raw.s305, R.raw.s306, R.raw.s307,
        R.raw.s308, R.raw.s309, R.raw.s3010, R.raw.s3011, R.raw.s3012, R.raw.s3013, R.raw.s3014,
        R.raw.s3015, R.raw.s3016,R.raw.s3017
       )

    /**
     * Moves to the next clip, or stops on the end track. It is called by the forward button and by
     * the completion listener, and it replays the title animation each time.
     */
    fun playNext()
    {
        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        // Grows the title from nothing to full size around its centre, with the overshoot
        // interpolator pushing it briefly past full size before it settles.
        val scale = ScaleAnimation(
            0f, // Start X
            1f, // End X
            0f, // Start y
            1f, // End y
            Animation.RELATIVE_TO_SELF , 0.5f, // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF , 0.5f // Pivot point of Y scaling
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)


        try {
            // The zero-based index is compared with the one-based end number. With end "5",
            // playback stops once index 4 is done, and that track is prepared again for play.
            var end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            if (index!! + 1 == end)
            {
                // After stop, the player must be prepared again before start can work, so the end
                // track is left ready for the play button.
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
                return
            }
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            var afd = resources!!.openRawResourceFd(clips!![index!!])

            sound!!.reset()
            sound!!.setDataSource(
                afd!!.getFileDescriptor(),
                afd!!.getStartOffset(),
                afd!!.getDeclaredLength()
            )
            sound!!.prepare()
            sound!!.start()
            afd!!.close()


        }

        catch (e : Exception)
        {
            // Worked example: starting at "10" with end "5", index + 1 never equals 5, so index
            // climbs past 16 to 17. Reading index 17 throws, and this branch prepares the already
            // stopped player and shows replay.
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE


        }

    }

    /**
     * Steps back one track. At the first track it reloads clip 0 instead of moving further back.
     */
    fun playPrevious()
    {
        try {


            findViewById<ImageView>(R.id.replayy).visibility = View.GONE
            sound!!.stop()

            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true

            val scale = ScaleAnimation(
                0f, // Start X
                1f, // End X
                0f, // Start y
                1f, // End y
                Animation.RELATIVE_TO_SELF , 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF , 0.5f // Pivot point of Y scaling
            )
            scale.duration = 600
            scale.interpolator = OvershootInterpolator()
            findViewById<TextView>(R.id.tex_soar).startAnimation(scale)


            try {
                // At index 0 this gives -1, and indexing verses with -1 throws, so the catch below
                // reloads clip 0 instead.
                index = index!! - 1
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                var afd = resources!!.openRawResourceFd(clips!![index!!])

                sound!!.reset()
                sound!!.setDataSource(
                    afd!!.getFileDescriptor(),
                    afd!!.getStartOffset(),
                    afd!!.getDeclaredLength()
                )
                sound!!.prepare()
                sound!!.start()
                afd!!.close()


            }

            catch (e : Exception)
            {
                sound!!.stop()
                index = 0
                findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
                var afd = resources!!.openRawResourceFd(clips!![index!!])

                sound!!.reset()
                sound!!.setDataSource(
                    afd!!.getFileDescriptor(),
                    afd!!.getStartOffset(),
                    afd!!.getDeclaredLength()
                )
                sound!!.prepare()
                sound!!.start()
                afd!!.close()

            }


        }

        finally
        {

        }
    }

    /**
     * Assigned by requestAudioFocus and read by removeAudioFocus, so the request must come first.
     */
    lateinit var audioManager: AudioManager

    /**
     * Responds to focus changes on the shared player. Short losses pause it, and duckable losses
     * drop its volume to 10 percent. A full loss stops and releases it, and regained focus
     * restores full volume when it is not playing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null && !sound!!.isPlaying()) {
                sound!!.setVolume(1.0f, 1.0f)
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying()) {
                    sound!!.stop()
                }
                sound!!.release()
                sound!!

            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying()) {
                sound!!.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying()) {
                sound!!.setVolume(0.1f, 0.1f)
            }
        }
    }


    /**
     * Requests lasting focus on the music stream with this activity as the listener. It returns
     * true only when the system grants the request.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val result = audioManager.requestAudioFocus(
            this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    /**
     * Returns true when the system reports that focus was given up.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }


    /**
     * Starts playback at the track chosen in the first spinner, and later tracks follow through
     * the completion listener and playNext.
     */
    fun playRange()
    {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true

        val scale = ScaleAnimation(
            0f, // Start X
            1f, // End X
            0f, // Start y
            1f, // End y
            Animation.RELATIVE_TO_SELF , 0.5f, // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF , 0.5f // Pivot point of Y scaling
        )
        scale.duration = 600
        scale.interpolator = OvershootInterpolator()
        findViewById<TextView>(R.id.tex_soar).startAnimation(scale)


        index = findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()

        try {
            // Converts the one-based label to a zero-based index, so first "3" gives index 2.
            index = index!! - 2 + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!![index!!])
            var afd = resources!!.openRawResourceFd(clips!![index!!])

            sound!!.reset()
            sound!!.setDataSource(
                afd!!.getFileDescriptor(),
                afd!!.getStartOffset(),
                afd!!.getDeclaredLength()
            )
            sound!!.prepare()
            sound!!.start()
            afd!!.close()


            var end = findViewById<Spinner>(R.id.sp_end).selectedItem.toString().toInt()

            // Here the zero-based index is compared directly with the one-based end number. So
            // this branch runs only when the first choice is one above the end choice: first "6"
            // and end "5" give index 5 == 5. The clip just started is then stopped and prepared
            // again.
            if (index!! == end)
            {
                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

                findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE
            }


        }
        catch (e : Exception)
        {

            // If loading throws, only the replay button is shown, and index keeps the value
            // already computed.
            findViewById<ImageView>(R.id.replayy).visibility = View.VISIBLE


        }
    }


    /**
     * playing is true while a clip plays; looop keeps its own flag, looping.
     */
    fun play(view: View) {






        // The flag mirrors the player state. pause keeps the position, so start resumes from
        // there. After playNext's end branch the player is prepared, so start plays the end track
        // from its beginning.
        if (playing)
        {
            sound!!.pause()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)

        }
        else
        {
            sound!!.start()
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

        }
        playing = !playing
    }

    /**
     * Turns repeat of the current clip on or off by swapping the player's completion listener.
     * looping records which listener is installed.
     */
    fun looop(view: View) {





        if (!looping)
        {
            // Wiggles the button through +5 and -5 degrees and back to 0. A repeatCount of 10
            // gives 11 runs of 100 ms, about 1.1 s.
            val rotate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", +5f, +5f,+5f, -5f, 0f)
            rotate.repeatCount = 10
            rotate.duration = 100
            rotate.start()

            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {

                    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)

                    // On completion the player sits at the end of the clip, and start plays it
                    // again from the beginning. The same track therefore repeats until looping is
                    // turned off.
                    sound!!.start()
                }
            })
            Toast.makeText( this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show();

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        }
        else
        {
            val rotate = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", +5f, +5f,+5f, -5f, 0f)
            rotate.repeatCount = 10
            rotate.duration = 100
            rotate.start()

            // Puts back the auto-advance behaviour that onCreate installed.
            sound!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {

                    this@S10.playNext()
                }
            })
            Toast.makeText( this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show();

            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)

        }
        looping = !looping
    }

    /**
     * Starts as true because onCreate begins playing the first clip straight away.
     */
    var playing = true
    /**
     * Starts as false, matching the auto-advance listener set in onCreate.
     */
    var looping = false






    /**
     * Gives up focus, then shows an interstitial only when a clip was playing and an ad has
     * loaded. The activity finishes in both branches.
     */
    override fun onBackPressed() {
        removeAudioFocus()
        if (sound!!.isPlaying) {
            sound!!.stop()
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            }

            finish()


        } else
            finish()
    }

    /**
     * Releases the player after giving up focus. After this the player cannot be used again.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }


    /**
     * Builds a default request and loads it into the single interstitial. It runs once in onCreate
     * and again each time an ad closes.
     */
    private fun requestNewInterstitial() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)
    }



}
