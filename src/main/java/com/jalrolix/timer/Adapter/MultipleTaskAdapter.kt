/*
 * RecyclerView adapter that binds each PieDataa in list to a row_tasks_added row. Each row shows
 * the task name, a duration text, a colour swatch and a delete icon. Taps on the row or on its
 * delete icon are passed to the listener along with that row's item. When isDarkTheme is true, the
 * delete icon is tinted white.
 */
package com.jalrolix.timer.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalrolix.timer.Application.MyApplication
import com.jalrolix.timer.R
import com.jalrolix.timer.customview.PieDataa

class MultipleTaskAdapter(
    var list: ArrayList<PieDataa>,
    val isDarkTheme: Boolean,
    var listener: OnClickListener
): RecyclerView.Adapter<MultipleTaskAdapter.MultipleTaskViewHolder>() {

    class MultipleTaskViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var ivTaskColor: ImageView = itemView.findViewById(R.id.ivTaskColor)
        var tvTaskTitle:TextView = itemView.findViewById(R.id.tvTaskTitle)
        var tvTaskTime:TextView = itemView.findViewById(R.id.tvTaskTime)
        var ivDelete:ImageView = itemView.findViewById(R.id.ivDelete)
    }

    /**
     * The colour is resolved once per adapter from MyApplication.INSTANCE, so that instance must
     * be set before any adapter is constructed.
     */
    val white = ContextCompat.getColor(MyApplication.INSTANCE, R.color.colorWhite)

    interface OnClickListener{
        fun onClickOfDelete(obj: PieDataa)
        fun onClickOfRow(obj : PieDataa)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleTaskViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_tasks_added, parent, false)
        return MultipleTaskViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MultipleTaskViewHolder, position: Int) {
        val currentItem = list[position]

        holder.tvTaskTitle.text = currentItem.name
       // The check is an exact string match on "0 hour", in which case only the minutes are shown;
       // any other hour text shows the combined hours-and-minutes string.
       if (currentItem.hour == "0 hour")
        holder.tvTaskTime.text = "Duration : "+ currentItem.minutes
       else
           holder.tvTaskTime.text = "Duration : "+ currentItem.durationInHoursAndMinutes

        holder.ivTaskColor.setBackgroundColor(currentItem.color)

        // Each bind replaces the holder's listeners, so every click reports the item that was
        // bound most recently.
        holder.ivDelete.setOnClickListener {
            listener.onClickOfDelete(currentItem)
        }
        holder.itemView.setOnClickListener{
            listener.onClickOfRow(currentItem)
        }
        if (isDarkTheme)
            holder.ivDelete.setColorFilter(white, android.graphics.PorterDuff.Mode.SRC_IN)

    }

    override fun getItemCount(): Int {
        // Because list is a var, any replacement or change to it must be followed by a notify call
        // for the rows to update.
        return list.size
    }
}
