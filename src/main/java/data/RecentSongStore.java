/*
 * A plain holder for the grid. Each category has one field, whose getter returns the stored list
 * itself and whose setter replaces it. Because the list is shared, edits made through a getter
 * show to every reader of the store.
 */
package data;

import java.util.ArrayList;
import java.util.List;

import model.Album;
import model.Artist;
import model.Folder;
import model.Genre;
import model.Playlist;
import model.Song;

/**
 * The items that a library grid shows, one list per category (LibraryGridAdapter reads the list of
 * its category). Every list starts empty; a setter takes the caller's list as it is.
 */
public class RecentSongStore {
    /**
     * Each list starts as an empty ArrayList, so a fresh store's getters return empty, modifiable
     * lists, not null, until a setter is given null.
     */
    private List<Song> tracks = new ArrayList<>();
    private List<Song> recent = new ArrayList<>();
    private List<Artist> artists = new ArrayList<>();
    private List<Album> albums = new ArrayList<>();
    private List<Genre> genres = new ArrayList<>();
    private List<Folder> folders = new ArrayList<>();
    private List<Playlist> playlists = new ArrayList<>();

    public List<Song> getTracks() { return tracks; }
    /**
     * Null is accepted and stored, and getTracks then returns null; the same holds for every
     * setter here.
     */
    public void setTracks(List<Song> tracks) { this.tracks = tracks; }
    public List<Song> getRecent() { return recent; }
    public void setRecent(List<Song> recent) { this.recent = recent; }
    public List<Artist> getArtists() { return artists; }
    public void setArtists(List<Artist> artists) { this.artists = artists; }
    public List<Album> getAlbums() { return albums; }
    public void setAlbums(List<Album> albums) { this.albums = albums; }
    public List<Genre> getGenres() { return genres; }
    public void setGenres(List<Genre> genres) { this.genres = genres; }
    public List<Folder> getFolders() { return folders; }
    public void setFolders(List<Folder> folders) { this.folders = folders; }
    public List<Playlist> getPlaylists() { return playlists; }
    public void setPlaylists(List<Playlist> playlists) { this.playlists = playlists; }
}
