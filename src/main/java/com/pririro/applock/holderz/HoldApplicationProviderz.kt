/*
 * Shows MpPack entries in a RecyclerView, one row per app with package name, label, icon and a
 * locked or unlocked image, and lets the user narrow the rows by label. Rows are bound from
 * filteredList, which starts as the same list passed to the constructor. The Filter builds a
 * result list from the typed text, and publishResults swaps that list in and redraws the rows.
 * Tapping a row passes its MpPack to the itemClick callback.
 */
package com.pririro.applock.holderz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririro.applock.R
import com.pririro.applock.megapack.MpPack

/*
* com.pririro.applock.holderz.HoldApplicationProviderz is a recyclerview adapter class.
* provide a function with a parameter return unit
* give a arraylist arg which contain list of applications
* context to inflate listitem. see com.pririro.applock.R.layout.listitem
* do extend with filter to support filter search.
* All filtered list will pass to filteredlist variable which is asigned to default list
* */
class HoldApplicationProviderz(
    private val context: Context,
    private val list: ArrayList<MpPack>,
    val itemClick: (MpPack) -> Unit
) : RecyclerView.Adapter<HoldApplicationProviderz.Holder>(), Filterable {
    /**
     * Until a filter runs, this is the constructor list itself, so getItemCount and binding see
     * every entry.
     */
    var filteredList: ArrayList<MpPack> = list


    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(bundle = filteredList[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {


        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.listitem, parent, false)

        return Holder(view)


    }


    override fun getFilter(): Filter {
        return object : Filter() {
            var searchingList: ArrayList<MpPack> = arrayListOf()
            override fun performFiltering(keyword: CharSequence): FilterResults {

                // An empty keyword returns the whole list rather than testing each label.
                if (keyword.toString().isEmpty()) {
                    searchingList = this@HoldApplicationProviderz.list
                } else {
                    for (e in this@HoldApplicationProviderz.list) {
                        // Case-insensitive substring test on label, so the keyword "mes" matches
                        // the label "Messages".
                        if (e.label.toLowerCase().contains(keyword.toString().toLowerCase())) {
                            searchingList.add(e)
                        }
                    }
                }

                val results: FilterResults = FilterResults()
                results.values = searchingList
                return results


            }

            override fun publishResults(keyword: CharSequence, results: FilterResults) {
                // Replacing the list and calling notifyDataSetChanged redraws every row, since no
                // per-item changes are computed.
                filteredList = results.values as ArrayList<MpPack>
                notifyDataSetChanged()
            }
        }

    }

    override fun getItemCount(): Int {

        return filteredList.size

    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val packageText: TextView = itemView.findViewById(R.id.lis_pkgname)
        private val lockIcon: ImageView = itemView.findViewById(R.id.list_ab)
        private val appIcon: ImageView = itemView.findViewById(R.id.lisb_ico)
        private val labelText: TextView = itemView.findViewById(R.id.lis_listname)

       fun bind(bundle: MpPack){
            packageText.text = bundle.packageName
            labelText.text = bundle.label
            appIcon.setImageDrawable(bundle.icon)
           // Both branches set an image, so a recycled row never keeps the previous app's lock
           // icon.
           if (bundle.state){
               lockIcon.setImageResource(R.drawable.path_lockedstate)
           } else lockIcon.setImageResource(R.drawable.vtlock_stateunlocked)

           // The listener is reset on each bind, so a recycled row reports the MpPack it now
           // shows.
           itemView.setOnClickListener {
               itemClick.invoke(bundle)
           }

        }
    }
}
