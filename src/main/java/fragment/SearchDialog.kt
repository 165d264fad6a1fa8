/*
 * Builds a search dialog in code: a text field over a ListView whose titles are refilled on every
 * edit from MusicApplication's full song list. Matches are kept in found in the same order as the
 * adapter rows, so a tapped position indexes found directly. A tap hands a copy of found and the
 * position to MusicService's float_playList, then closes the dialog.
 */
package fragment

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.player.MusicApplication
import com.fenvaro.musiclib.service.MusicService
import model.Song
import res.R

/**
 * The library's search: the songs whose title holds each word typed, from the whole library; a
 * tapped song plays with the found songs as the queue.
 */
class SearchDialog : DialogFragment() {
    private val found = ArrayList<Song>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val input = EditText(context).apply { setHint(R.string.search_hint) }
        val list = ListView(context)
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        list.adapter = adapter
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The text is split on runs of whitespace and each word is tested on its own,
                // ignoring case. So love song matches Song of Love. An empty or blank entry leaves
                // no words and an empty list.
                val words = s.toString().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
                found.clear()
                if (words.isNotEmpty()) {
                    // filterIsInstance keeps only Song objects, and a song with a null title never
                    // matches.
                    MusicApplication.getInstance().musicQueue.getAllSongs().filterIsInstance<Song>().filterTo(found) { song ->
                        words.all { song.title?.contains(it, ignoreCase = true) == true }
                    }
                }
                adapter.clear()
                adapter.addAll(found.map { it.title })
            }
        })
        // A null MusicService means the tap only closes the dialog.
        list.setOnItemClickListener { _, _, position, _ ->
            MusicService.getInstance()?.float_playList(ArrayList(found), position)
            dismiss()
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(list)
        }
        return AlertDialog.Builder(context).setView(content).create()
    }
}
