package app.videos

import android.app.Application
import androidx.lifecycle.ViewModelProvider

/** Makes the video module's view models, each of which takes the application. */
class VideoListViewModelFactory(application: Application) : ViewModelProvider.AndroidViewModelFactory(application)
