/*
 * Shows radio stations as RecyclerView cards and highlights the one that is playing. The adapter
 * keeps activeStationId and isPlaying, and onBindViewHolder reads them to choose between a pause
 * icon with a highlighted description plus music note, or a play icon with the station's own
 * description. setActiveStation changes that state and asks for just the affected rows to be
 * rebound, while updateStations swaps the whole list. Taps on a card or on its button both reach
 * the onStationClick callback given to the constructor.
 */
package com.normetro.app

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class StationAdapter(
    private var stations: List<RadioStation>,
    private val onStationClick: (RadioStation) -> Unit
) : RecyclerView.Adapter<StationAdapter.StationViewHolder>() {

    private var activeStationId: Int? = null
    private var isPlaying: Boolean = false

    /**
     * The holder carries the click callback so each bind can call it with the station currently
     * shown in that view.
     */
    class StationViewHolder(view: View, val clickListener: (RadioStation) -> Unit) : RecyclerView.ViewHolder(view) {
        val stationName: TextView = view.findViewById(R.id.stationName)
        val stationLogo: ImageView = view.findViewById(R.id.stationLogo)
        val stationDescription: TextView = view.findViewById(R.id.stationDescription)
        val playPauseButton: ImageButton = view.findViewById(R.id.playPauseButton)
        /**
         * The cast requires station_item's root view to be a CardView; any other root fails here
         * when the holder is created.
         */
        val cardView: CardView = itemView as CardView 
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.station_item, parent, false)
        return StationViewHolder(view, onStationClick)
    }

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        val station = stations[position]
        val context = holder.itemView.context

        holder.stationName.text = station.name
        holder.stationName.setTextColor(ContextCompat.getColor(context, R.color.white))

        Glide.with(context)
            .load(station.logo_url)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(16)))
            .into(holder.stationLogo)
            
        // Ensure no background for any element
        holder.cardView.setCardBackgroundColor(Color.TRANSPARENT)
        holder.cardView.cardElevation = 0f
        
        // The listeners are set again on every bind so they capture this position's station,
        // replacing whatever a recycled view held before. beginDelayedTransition animates layout
        // changes the item makes before its next frame.
        val clickAction = { 
            TransitionManager.beginDelayedTransition(holder.itemView as ViewGroup)
            holder.clickListener(station) 
        }
        holder.itemView.setOnClickListener { clickAction() }
        holder.playPauseButton.setOnClickListener { clickAction() }

        // A station counts as active only when its id matches and playback is on, so a paused
        // active station is drawn like every other one.
        val isCurrentActiveStation = (activeStationId != null && station.id == activeStationId && isPlaying)

        // Both branches set the same attributes because holders are recycled. Without this, a view
        // last bound as active would keep its yellow tint, bold text and icon when reused for
        // another station.
        if (isCurrentActiveStation) {
            // For active station
            holder.playPauseButton.background = null // No circular background
            holder.playPauseButton.setImageResource(R.drawable.ic_pause_white)
            holder.playPauseButton.setColorFilter(ContextCompat.getColor(context, R.color.accent_yellow))
            holder.playPauseButton.scaleType = ImageView.ScaleType.FIT_CENTER // Default scaleType
            holder.playPauseButton.setPadding(0, 0, 0, 0) // Default padding

            holder.stationDescription.text = "REPRODUCIENDO AHORA" 
            holder.stationDescription.setTextColor(ContextCompat.getColor(context, R.color.accent_yellow)) 
            holder.stationDescription.setTypeface(null, Typeface.BOLD) 
            val musicNoteDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_music_note_yellow)
            // setCompoundDrawables draws using the bounds exactly as given, so they must be set
            // first; 40 by 40 here is in raw pixels.
            musicNoteDrawable?.setBounds(0, 0, 40, 40) 
            holder.stationDescription.setCompoundDrawables(musicNoteDrawable, null, null, null) 
            holder.stationDescription.compoundDrawablePadding = 8 

        } else {
            // For inactive stations
            holder.playPauseButton.background = null // No circular background
            holder.playPauseButton.setImageResource(R.drawable.ic_play_white)
            holder.playPauseButton.setColorFilter(ContextCompat.getColor(context, R.color.white))
            holder.playPauseButton.scaleType = ImageView.ScaleType.FIT_CENTER // Default scaleType
            holder.playPauseButton.setPadding(0, 0, 0, 0) // Default padding

            holder.stationDescription.text = station.description 
            holder.stationDescription.setTextColor(Color.parseColor("#E0E0E0")) 
            holder.stationDescription.setTypeface(null, Typeface.NORMAL) 
            holder.stationDescription.setCompoundDrawables(null, null, null, null) 
        }
    }
    
    // Helper function to convert DP to Pixels
    fun Int.dpToPx(context: Context): Int {
        // Multiplies by the screen density and truncates; for example, 10 at density 2.625 gives
        // 26.25, which becomes 26.
        return (this * context.resources.displayMetrics.density).toInt()
    }

    override fun getItemCount() = stations.size

    /**
     * Rebinds every row. The active id is kept, so a station in the new list with that id still
     * shows as active.
     */
    fun updateStations(newStations: List<RadioStation>) {
        stations = newStations
        notifyDataSetChanged()
    }

    /**
     * The old id is read before it is overwritten so both the row losing the highlight and the row
     * gaining it are rebound. For example, going from id 3 to id 5 refreshes those two rows, and
     * ids not found in the list are skipped. Passing null rebinds the whole list.
     */
    fun setActiveStation(stationId: Int?, playing: Boolean) {
        val oldActiveId = this.activeStationId
        this.activeStationId = stationId
        this.isPlaying = playing

        if (oldActiveId != null) {
            val oldActiveIndex = stations.indexOfFirst { it.id == oldActiveId }
            if (oldActiveIndex != -1) {
                notifyItemChanged(oldActiveIndex)
            }
        }

        if (this.activeStationId != null) {
            val newActiveIndex = stations.indexOfFirst { it.id == this.activeStationId }
            if (newActiveIndex != -1) {
                notifyItemChanged(newActiveIndex)
            }
        } else { 
            notifyDataSetChanged() 
        }
    }
}
