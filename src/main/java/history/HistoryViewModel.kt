package history

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** The video search screen's history (the screen keeps none yet). */
class HistoryViewModel(application: Application) : AndroidViewModel(application)
