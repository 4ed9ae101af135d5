/*
 * Shows an animated start screen: three layout blocks animate in, then timed handlers flip the
 * play icon and the three app-link views in turn while the icon pulses sideways. One click sound
 * is created in onCreate and played first by every click handler, so those handlers depend on
 * onCreate having run. Tapping the play icon flips it and opens MainActivity. The other handlers
 * open store pages or a share sheet. Back must be pressed twice within two seconds to leave.
 */
package ixvotra.for_baby

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_splash.*

class SPLASH : AppCompatActivity() {
    // Reused for three loaded animations, so after onCreate it holds only the last one.
    lateinit var entryAnimation : Animation
    lateinit var textFont:Typeface
     var clickSound: MediaPlayer? =null

   override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        setContentView(R.layout.activity_splash)
        clickSound = MediaPlayer.create(this, R.raw.blop)
        entryAnimation=AnimationUtils.loadAnimation(this,R.anim.downtoup)
        ls_3.animation=entryAnimation

        // Each view keeps the Animation it was given, so reassigning entryAnimation leaves ls_3's
        // animation in place.
        entryAnimation=AnimationUtils.loadAnimation(this,R.anim.uptodown)
        ls_1.animation=entryAnimation
        entryAnimation=AnimationUtils.loadAnimation(this,R.anim.ttf)
        ls_2.animation=entryAnimation
 // All delays count from onCreate. The icon flips at 1.1 s and the links at 1.6, 2.5 and 3.5 s, in
 // the order ads_3, ads_2, ads_1. Keyframes -30, 55, -15, 0 swing around the X axis and settle
 // flat.
 Handler().postDelayed({
     ObjectAnimator.ofFloat(icon_play, "rotationX", -30f, 55f,-15f,0f, 0f).apply {
         duration = 500
         start()
     }
 },1100)

        // Flip the app links in one after another
        Handler().postDelayed({
            ObjectAnimator.ofFloat(ads_3, "rotationX", -30f, 55f,-15f,0f, 0f).apply {
                duration = 800
                start()
            }
        },1600)
        Handler().postDelayed({
            ObjectAnimator.ofFloat(ads_2, "rotationX", -30f, 55f,-15f,0f, 0f).apply {
                duration = 800
                start()
            }
        },2500)

        Handler().postDelayed({
            ObjectAnimator.ofFloat(ads_1, "rotationX", -30f, 55f,-15f,0f, 0f).apply {
                duration = 800
                start()
            }
        },3500)



        // A repeatCount of 100 gives 101 runs of 4000 ms, so the horizontal pulse lasts about 6.7
        // minutes.
        val animator = ObjectAnimator.ofFloat(icon_play, "scaleX", 1f, 0.75f,1.25f,0.74f,1f)
        val animatorY = ObjectAnimator.ofFloat(icon_play, "scaleY", 1f, 1.25f,0.75f,1.15f,1f)
        animator.apply {
            duration = 4000
            repeatCount = 100
            start()
        }


    // Loaded once from assets and shared by the five text views.
    textFont=Typeface.createFromAsset(assets,"font/qww.ttf")
    tex1.setTypeface(textFont)
        tex2.setTypeface(textFont)
        tex3.setTypeface(textFont)
        tex4.setTypeface(textFont)
        tex5.setTypeface(textFont)
        icon_play.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                clickSound!!.start()
                ObjectAnimator.ofFloat(icon_play, "rotationX", -30f, 55f,-15f,0f, 0f).apply {
                    duration = 300
                    start()
                }

                // Waits the same 300 ms as the flip so the animation ends before MainActivity
                // starts; SPLASH is not finished and stays beneath it.
                Handler().postDelayed({
                    val intent = Intent(this@SPLASH, MainActivity::class.java)
                    startActivity(intent)
                },300)


            }
        })


    }
    // Each link handler plays the click, then hands a store URL to ACTION_VIEW for whatever app
    // handles it.
    fun ads_2(view: View) { clickSound!!.start()
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quran.mongadelaf0rchildren"))
        startActivity(browserIntent)
    }
    fun ads_3(view: View) {
clickSound!!.start()
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quran.aldhaariatf0rchildren"))
        startActivity(browserIntent)

    }

    fun ads_1(view: View) {
        clickSound!!.start()
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ixvotra.tabark1"))
        startActivity(browserIntent)
    }
    // Shares one plain-text message: a caption line and this app's store link joined by a newline.
    fun lshare(view: View) {
        clickSound!!.start()
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, "*جزء عم ترديد الاطفال*" + "\n" + "https://play.google.com/store/apps/details?id=ixvotra.for_baby")
        startActivity(sendIntent)

    }
    fun lmore(view: View) {
        clickSound!!.start()
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"))
        startActivity(browserIntent)
  }
    fun lrate(view: View) {
        clickSound!!.start()
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ixvotra.for_baby"))
        startActivity(browserIntent)
  }
    // Armed by the first back press and cleared by a main-looper callback 2000 ms later.
    private var doubleBackToExitPressedOnce=false
    // A second back press within two seconds leaves the app
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce){
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce=true
        Toast.makeText(this,"من فضلك اضغط مره اخرى للخروج من التطبيق",Toast.LENGTH_SHORT).show()
        // A second press at 1.5 s finds the flag still set and exits; a press at 2.5 s finds it
        // reset and shows the toast again.
        Handler(Looper.getMainLooper()).postDelayed({doubleBackToExitPressedOnce=false},2000)
    }
}
