/*
 * Plays eight audio clips in order and shows the matching text entry from a string array. The
 * current position is kept in index and shared by every playback method. onCreate builds the
 * screen, starts the first clip and wires the buttons. playNext, playPrevious and playRange each
 * stop the one MediaPlayer, point it at another raw resource and start it again. Two spinners pick
 * a start and an end number, and the completion listener advances through the clips until the end
 * number is reached, unless looop has switched it to repeat one clip.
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
 * Registers itself as the audio-focus listener, so focus changes for the request made in
 * requestAudioFocus arrive in onAudioFocusChange.
 */
class S19 : AppCompatActivity(), AudioManager.OnAudioFocusChangeListener{


    // Arabic font
    lateinit  var textFont : Typeface

    // Interstitial Ads
    lateinit var mInterstitialAd: InterstitialAd

    // Media sound
    lateinit var audioManager: AudioManager // the audio manager
    /**
     * One player is reused for every clip: it is created in onCreate and later reset and refilled
     * rather than recreated, so every method dereferences it with !! and relies on onCreate having
     * run.
     */
    var sound: MediaPlayer?=null

    //Variable

    var playing=true
    /**
     * False means a finished clip advances through playNext; looop flips this flag together with
     * the completion listener.
     */
    var looping = false
    var s=0


    /**
     * Text shown in tex_soar, read from R.array.s21 in onCreate; entry i is shown while clips[i]
     * plays.
     */
    var verses: Array<out String>? = null
    /**
     * A 0-based position into both clips and verses, while spinner values are 1-based, so spinner
     * item "3" maps to index 2.
     */
    var index: Int? = null
    internal lateinit var pulse: Animation


    /**
     * Eight raw clips in playback order; both spinner lists offer the numbers 1 to 8 to match this
     * count.
     */
    var clips = arrayOf(R.raw.s211, R.raw.s212, R.raw.s213, R.raw.s214, R.raw.s215, R.raw.s216, R.raw.s217, R.raw.s218)

    lateinit var nameFont: Typeface
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.s1)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        AdmobAds.loadNativeAds(this, null)

        // create spinner begin
        val firstNumbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8")

        // Start choices are 1 to 8, turned into a 0-based index by first - 2 + 1 in playRange and
        // the replay handler.
        var firstSpinner = findViewById<Spinner>(R.id.sp_first)
        var firstAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                firstNumbers)
        firstSpinner.setAdapter(firstAdapter)

        // create spinner end
        val endNumbers = arrayOf("8", "7", "6", "5", "4", "3", "2", "1")

        // The list is in descending order so the spinner's default first item is 8, and playback
        // runs to the last clip unless an earlier end is picked.
        var endSpinner = findViewById<Spinner>(R.id.sp_end)
        var endAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                endNumbers)
        endSpinner.setAdapter(endAdapter)

        // consume clicks on the list panel
        findViewById<LinearLayout>(R.id.ll_listen).setOnClickListener {  }

        // Opens the range panel; img_close_shose hides it again without touching playback.
        findViewById<LinearLayout>(R.id.shose_a).setOnClickListener {


            findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.VISIBLE)
        }

        findViewById<ImageView>(R.id.img_close_shose).setOnClickListener {

            findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE)
        }
        // Starts ranged playback: the current clip is stopped and the panel and replay button are
        // hidden before playRange loads the chosen start.
        findViewById<ImageView>(R.id.img_shose).setOnClickListener {
            sound!!.stop()
            findViewById<LinearLayout>(R.id.ll_listen).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
            playRange()

        }
        // animation start
        pulse = AnimationUtils.loadAnimation(this, R.anim.animaa_one)
        findViewById<ImageView>(R.id.img_shose).setAnimation(pulse)
        // animation end

        // Ads Interstitial Ads Fullscreen  START
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId= "ca-app-pub-0000000000000000/0000000000"
        // Loads a new ad after each close so one can be ready for the next back press.
        mInterstitialAd.adListener= object : AdListener(){
            override fun onAdClosed() {
                requestNewInterstitial()
            }
        }
        requestNewInterstitial()
        // Ads Full Fullscreen end


        nameFont= Typeface.createFromAsset(assets, "font/ar.ttf")
        findViewById<TextView>(R.id.s_name).setTypeface( nameFont)
        findViewById<TextView>(R.id.s_name).setText(  "التين")

        // Arabic  Fonts   START
        textFont = Typeface.createFromAsset(getAssets(), "font/qww.ttf")
        findViewById<TextView>(R.id.tex_shose).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_listen).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_end).setTypeface(textFont)
        findViewById<TextView>(R.id.tex_first).setTypeface(textFont)
        // Ends Fonts  END

        // Media  START
        getSystemService(Context.AUDIO_SERVICE) as AudioManager
        index = 0
        verses = resources.getStringArray(R.array.s21)
        findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))
        // This call also assigns audioManager, which removeAudioFocus reads later, so it must stay
        // ahead of any back press or destroy.
        requestAudioFocus()
        // MediaPlayer.create returns a player that is already prepared, so start() can follow
        // directly, unlike the reset paths that call prepare() themselves.
        sound = MediaPlayer.create(this, clips[index!!])
        sound!!.start()
        // Media End

        findViewById<ImageView>(R.id.pforward).setOnClickListener {

            playNext()
        }

        findViewById<ImageView>(R.id.ppack).setOnClickListener {
            playPrevious()

        }
        // Auto-advance: each finished clip calls playNext, which stops at the end number; looop
        // replaces this listener.
        sound!!.setOnCompletionListener {
            playNext()

        }

        // Restarts from the chosen start number, for example "3" gives index 3 - 2 + 1 = 2, and
        // the end number is checked only when playNext runs after that clip.
        findViewById<ImageView>(R.id.replayy).setOnClickListener {
            findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
            playing = true
            sound!!.stop()
            var first=findViewById<Spinner>(R.id.sp_first).selectedItem.toString().toInt()
            index = first - 2 + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))

            var descriptor = getResources().openRawResourceFd(clips[index!!])
            // reset returns the player to its idle state, the only state in which setDataSource is
            // accepted, and prepare must then run before start.
            sound!!.reset()

            sound!!.setDataSource( descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            // The descriptor is closed only after the player has taken the data source, which
            // MediaPlayer allows once setDataSource has returned.
            descriptor.close()

        }


    }

/**
 * Advances one item, or stops on the item chosen in sp_end. Past the last entry, clips[8] throws,
 * and the catch shows replayy instead of playing. index stays at 8.
 */
fun playNext(){
    sound!!.stop()
    findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
    playing = true
    // Pops the text in from zero to full size around its centre over 600 ms, and the overshoot
    // makes it briefly grow past full size.
    var scaleAnimation= ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)
    scaleAnimation.setDuration(600)
    scaleAnimation.setInterpolator(OvershootInterpolator())
    findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)

        try {
            // stop when the selected end is reached
            var current=index

            // Compares the 0-based index plus one with the number chosen in sp_end. Choosing "5"
            // stops once index 4 has played, and prepares it again for play. The default "8" stops
            // after the last item.
            if (  current != null && current + 1==(findViewById<Spinner>(R.id.sp_end)).selectedItem.toString().toInt()) {

                // After stop, a player must be prepared again before start, so preparing here lets
                // play() resume this clip with a plain start().
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
                return
            }
            // For example, index 2 with end "8" moves to index 3 and plays clips[3].
            index = index!! + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))

            var descriptor = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()

            sound!!.setDataSource( descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            descriptor.close()

        } catch (e: Exception) {
            sound!!.prepare()
            playing = false
            findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)

        }


    }

    /**
     * Steps back one item and plays it. From index 0 the step goes to -1, verses.get fails, and
     * the catch plays index 0 again, so going back stays on the first item.
     */
    fun playPrevious(){
        // Hides replay because moving back always starts a clip.
        findViewById<ImageView>(R.id.replayy).setVisibility(View.GONE)

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        // Same pop-in animation as in playNext.
        var scaleAnimation= ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)


        try {
            index = index!! - 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))

            var descriptor = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()

            sound!!.setDataSource( descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            descriptor.close()

        } catch (e: Exception) {
            sound!!.stop()
            index = 0
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))

            var descriptor = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()

            sound!!.setDataSource( descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            descriptor.close()

        }

    }



    // audio manager call back
    override fun onAudioFocusChange(focusChange: Int) {
        // Ducking drops both channels to 10 percent, a transient loss pauses, and a permanent loss
        // stops and releases the player.
        when (focusChange) {

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (sound!!.isPlaying()) sound!!.setVolume(0.1f, 0.1f)

            AudioManager.AUDIOFOCUS_GAIN -> if (sound!! != null) {
                if (!sound!!.isPlaying) sound!!.setVolume(1.0f, 1.0f)
            }


            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> if (sound!!.isPlaying()) sound!!.pause()


            AudioManager.AUDIOFOCUS_LOSS -> {
                if (sound!!.isPlaying()) sound!!.stop()
                sound!!.release()
            }
        }
    }

    /**
     * Asks for lasting focus on the music stream with this activity as listener, and returns
     * whether the request was granted.
     */
    private fun requestAudioFocus(): Boolean {
        audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Request audio focus for playback
        val result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
    }

    /**
     * Gives up the focus taken in requestAudioFocus; both onBackPressed and onDestroy call it, so
     * it can run twice on one exit.
     */
    private fun removeAudioFocus(): Boolean {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this)
    }

    // audio manager call back end
    fun playRange() {

        sound!!.stop()
        findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
        playing = true
        var scaleAnimation= ScaleAnimation(0f,1f,0f,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)
        scaleAnimation.setDuration(600)
        scaleAnimation.setInterpolator(OvershootInterpolator())
        findViewById<TextView>(R.id.tex_soar).startAnimation(scaleAnimation)
        // Reads the 1-based start choice; the try block below turns it into a 0-based index.
        index = (findViewById<Spinner>(R.id.sp_first)).selectedItem.toString().toInt()

        // start from the selected first item
        try {
            var current=index
            // For example, start "5" gives index 5 - 2 + 1 = 4, so clips[4] and verses[4] are
            // used.
            index = current!! - 2 + 1
            findViewById<TextView>(R.id.tex_soar).setText(verses!!.get(index!!))

            var descriptor = getResources().openRawResourceFd(clips[index!!])
            sound!!.reset()

            sound!!.setDataSource( descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
            sound!!.prepare()
            sound!!.start()
            descriptor.close()

            // stop when the selected end is reached
            current=index

            // The end check runs after start(), so a start item one past the end begins and is
            // then stopped at once.
            if (  current != null && current==(findViewById<Spinner>(R.id.sp_end)).selectedItem.toString().toInt()) {

                sound!!.stop()
                sound!!.prepare()
                playing = false
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.pplay)
                findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
            }

        } catch (e: Exception) {
            // On failure only the replay button is shown, so the user can start again from the
            // start choice.
            findViewById<ImageView>(R.id.replayy).setVisibility(View.VISIBLE)
        }


    }

    /**
     * playing is true while a clip plays; looop() keeps its own flag, looping.
     */
    fun play(view: View) {
        // While playing, this pauses and shows the play icon; otherwise it starts from the paused
        // or freshly prepared position. The flip at the end keeps playing in step with the icon.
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
     * When looping is off, the completion listener now replays the same item forever. When it is
     * on, it goes back to auto-advance.
     */
    fun looop(view: View) {
        if (!looping) {

            // Wiggles the button: the keyframes run over 100 ms, and repeatCount 10 plays them 11
            // times, about 1.1 s in all.
            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()

            // Replaces the auto-advance listener: a finished clip starts over with index
            // unchanged, so the end number is never checked while this listener is set.
            sound!!.setOnCompletionListener {
                findViewById<ImageView>(R.id.pplay).setBackgroundResource(R.drawable.ppause)
                sound!!.start()
            }
            Toast.makeText(this, "تكرار الاية باستمرار", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep1)
        } else {

            val animator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.looop), "rotation", 5f, 5f, 5f, -5f, 0f)
            animator.repeatCount = 10
            animator.duration = 100
            animator.start()

            // Puts back the same auto-advance listener that onCreate set.
            sound!!.setOnCompletionListener {
                playNext()
            }
            Toast.makeText(this, "ايقاف التكرار والتشغيل التلقائى", Toast.LENGTH_SHORT).show()
            findViewById<ImageView>(R.id.looop).setBackgroundResource(R.drawable.rep2)
        }
        looping = !looping
    }


    /**
     * A back press stops a playing clip and shows the interstitial if one has loaded. The activity
     * finishes in every case, and with no loaded ad the screen just closes.
     */
    override fun onBackPressed() {
        removeAudioFocus()
            if (sound!!.isPlaying) {
                sound!!.stop()
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show()
                }
                finish()
            }
            else{
                finish()
            }


    }

    /**
     * Frees the player's native resources; sound still refers to the released player, so nothing
     * may use it afterwards.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeAudioFocus()
        sound!!.release()
    }



    /**
     * Builds a default request and loads it into the one interstitial; it is called at startup and
     * from onAdClosed.
     */
    private fun requestNewInterstitial(){

        var adRequest= AdRequest.Builder().build()
        mInterstitialAd.loadAd(adRequest)

    }


}
