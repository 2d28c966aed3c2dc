/*
 * Binds each CloseCaptureSurveyItem's text into a row inflated from
 * close_capture_survey_item_layout, and turns a row tap into a call to the OnCheckboxToggled
 * listener with that row's position. The holder keeps the bound item, but a click reports only the
 * position.
 */
package com.adobe.dcmscan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.adobe.dcmscan.util.CloseCaptureSurveyItem

class CloseCaptureSurveyItemAdapter (private var list: ArrayList<CloseCaptureSurveyItem>?, private var onToggledListener: OnCheckboxToggled): RecyclerView.Adapter<CloseCaptureSurveyItemAdapter.ViewHolder>() {
    interface OnCheckboxToggled {
        fun onActionSelected(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.close_capture_survey_item_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is never reached while the list is
        // null.
        return list?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list?.get(position))
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView),
                                            View.OnClickListener {
        private val text: TextView

        private var dialogItem: CloseCaptureSurveyItem? = null

        init {
            text = itemView.findViewById(R.id.close_capture_survey_dialog_text)
            itemView.setOnClickListener(this)
        }

        fun bind(dialogItem: CloseCaptureSurveyItem?) {
            this.dialogItem = dialogItem
            text.text = dialogItem?.text
        }

        override fun onClick(v: View) {
            // adapterPosition is read at click time, so it reflects the row's current place in the
            // adapter rather than the position from its last bind.
            onToggledListener.onActionSelected(adapterPosition)
        }
    }
}
