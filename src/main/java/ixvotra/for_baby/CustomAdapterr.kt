/*
 * Feeds a list of data items into a RecyclerView, one recycler_row per item. onCreateViewHolder
 * inflates a row. onBindViewHolder looks up the item by position and hands it to the holder's
 * bindData, which fills in the name, id and image, wires a click that opens the screen matched to
 * the item's id, and plays a pop-in scale animation. The row count follows the list's size, so
 * that list is the state the adapter and its holders share.
 */
package ixvotra.for_baby

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * The list is read on every count and bind rather than copied, so after adding or removing entries
 * the caller must notify the adapter for RecyclerView to redraw.
 */
class CustomAdapterr(val userDatalist: ArrayList<data>) : RecyclerView.Adapter<CustomAdapterr.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row to the parent itself, while
        // passing parent still lets the row's layout params resolve against it.
        val view = inflater.inflate(R.layout.recycler_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only asks for positions from 0 until getItemCount, so this lookup stays in
        // bounds while the list and the adapter agree.
        val itemData = userDatalist[position]
        holder.bindData(itemData)
        holder.mydata = userDatalist[position]

    }

    override fun getItemCount(): Int {
        return userDatalist.size
    }

    /**
     * A holder is reused for many items as the user scrolls, so what it shows and what its click
     * does are set again on each bind.
     */
    class ViewHolder(itemView: View, var mydata: data? = null) :
        RecyclerView.ViewHolder(itemView) {

        fun bindData(usermodel: data) {

            // Views are looked up again on every bind rather than kept in the holder.
            val txName = itemView.findViewById<TextView>(R.id.tx_name)
            val txAge = itemView.findViewById<TextView>(R.id.tx_age)
            val ivImage = itemView.findViewById<ImageView>(R.id.iv_image)


            txName.text = usermodel.name
            // The id is turned into a String because TextView text takes a CharSequence, so id 3
            // shows as "3".
            txAge.text = usermodel.id.toString()
            ivImage.setImageResource(usermodel.image)
     // Each item id opens its own screen
     itemView.setOnClickListener {
         // Setting the listener on each bind replaces the one from the holder's previous item. The
         // lambda captures this usermodel, so a recycled row opens the screen of the item it now
         // shows. Each id maps to the activity one number higher: id 0 opens S1, id 4 opens S5 and
         // id 37 opens S38, while ids 27 and 28 go to the lower-case s28 and s29. An id outside 0
         // to 37 matches no branch, so the click does nothing.
         when (usermodel.id){
             0->{
                 itemView.context.startActivity(Intent(itemView.context,S1::class.java))
             }
             1->{
                 itemView.context.startActivity(Intent(itemView.context,S2::class.java))

             }
             2->{
                 itemView.context.startActivity(Intent(itemView.context,S3::class.java))

             }
             3->{
                 itemView.context.startActivity(Intent(itemView.context,S4::class.java))

             }
             4->{
                 itemView.context.startActivity(Intent(itemView.context,S5::class.java))

             }
             5->{
                 itemView.context.startActivity(Intent(itemView.context,S6::class.java))

             }
             6->{
                 itemView.context.startActivity(Intent(itemView.context,S7::class.java))

             }
             7->{
                 itemView.context.startActivity(Intent(itemView.context,S8::class.java))

             }
             8->{
                 itemView.context.startActivity(Intent(itemView.context,S9::class.java))

             }
             9->{
                 itemView.context.startActivity(Intent(itemView.context,S10::class.java))

             }
             10->{
                 itemView.context.startActivity(Intent(itemView.context,S11::class.java))

             }
             11->{
                 itemView.context.startActivity(Intent(itemView.context,S12::class.java))

             }

             12->{
                 itemView.context.startActivity(Intent(itemView.context,S13::class.java))

             }
             13->{
                 itemView.context.startActivity(Intent(itemView.context,S14::class.java))

             }
             14->{
                 itemView.context.startActivity(Intent(itemView.context,S15::class.java))

             }
             15->{
                 itemView.context.startActivity(Intent(itemView.context,S16::class.java))

             }
             16->{
                 itemView.context.startActivity(Intent(itemView.context,S17::class.java))

             }
             17->{
                 itemView.context.startActivity(Intent(itemView.context,S18::class.java))

             }
             18->{
                 itemView.context.startActivity(Intent(itemView.context,S19::class.java))

             }
             19->{
                 itemView.context.startActivity(Intent(itemView.context,S20::class.java))
             }
             20->{
                 itemView.context.startActivity(Intent(itemView.context,S21::class.java))


             }
             21->{
                 itemView.context.startActivity(Intent(itemView.context,S22::class.java))
             }
             22->{
                 itemView.context.startActivity(Intent(itemView.context,S23::class.java))
             }
             23->{
                 itemView.context.startActivity(Intent(itemView.context,S24::class.java))
             }
             24->{
                 itemView.context.startActivity(Intent(itemView.context,S25::class.java))
             }
             25->{
                 itemView.context.startActivity(Intent(itemView.context,S26::class.java))
             }
             26->{
                 itemView.context.startActivity(Intent(itemView.context,S27::class.java))
             }
             27->{
                 itemView.context.startActivity(Intent(itemView.context,s28::class.java))
             }
             28->{
                 itemView.context.startActivity(Intent(itemView.context,s29::class.java))
             }
             29->{
                 itemView.context.startActivity(Intent(itemView.context,S30::class.java))
             }
             30->{
                 itemView.context.startActivity(Intent(itemView.context,S31::class.java))
             }
             31->{
                 itemView.context.startActivity(Intent(itemView.context,S32::class.java))
             }
             32->{
                 itemView.context.startActivity(Intent(itemView.context,S33::class.java))
             }
             33->{
                 itemView.context.startActivity(Intent(itemView.context,S34::class.java))
             }
             34->{
                 itemView.context.startActivity(Intent(itemView.context,S35::class.java))
             }
             35->{
                 itemView.context.startActivity(Intent(itemView.context,S36::class.java))
             }
             36->{
                 itemView.context.startActivity(Intent(itemView.context,S37::class.java))
             }
             37->{
                 itemView.context.startActivity(Intent(itemView.context,S38::class.java))
             }

         }

         }
            // Scales the row from zero to full size on both axes, pivoting on its centre because
            // both pivots are 0.5 of the row's own size.
            val scaleAnimation = ScaleAnimation(
                0f, 1f,
                0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            scaleAnimation.duration = 500L
            // The overshoot carries the scale a little past 1 before it settles back, so over the
            // 500 ms the row pops in with a bounce.
            scaleAnimation.interpolator = OvershootInterpolator()
            // Runs on every bind, so a row animates each time it is bound, including when a
            // recycled row scrolls back into view.
            itemView.startAnimation(scaleAnimation)
        }
    }
}
