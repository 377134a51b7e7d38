/*
 * Holds one track's ids, title, album, artist, duration, track number, file path, a millisecond
 * total kept as text, and a playing flag. Gson maps the fields to JSON keys, some under other
 * names: trackId is id, trackNumber is trackNo and totalMilliseconds is totalMsec. The same eleven
 * values travel through an Android Parcel in a fixed order that differs from the field order. The
 * track fragment gets these objects from its adapter and hands them to the parent player fragment
 * to play, queue or add to a playlist.
 */
package com.bridetor.musicplayer.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MPTrack implements Parcelable {

    @SerializedName("id")
    @Expose
    public long trackId;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("album")
    @Expose
    public String album;
    @SerializedName("albumId")
    @Expose
    public long albumId;
    @SerializedName("artist")
    @Expose
    public String artist;
    @SerializedName("artistId")
    @Expose
    public long artistId;
    /**
     * A numeric value stored and parcelled on its own, separate from the text in
     * totalMilliseconds.
     */
    @SerializedName("duration")
    @Expose
    public long duration;
    @SerializedName("trackNo")
    @Expose
    public int trackNumber;
    @SerializedName("path")
    @Expose
    public String path;
    @SerializedName("totalMsec")
    @Expose
    public String totalMilliseconds;
    /**
     * Parcelled last, as a boxed Boolean.
     */
    @SerializedName("playing")
    @Expose
    public boolean playing;

    public MPTrack() {
    }

    /**
     * Reads the eleven values in the order writeToParcel writes them: the three ids, then path,
     * title, album, artist, duration, track number, the total text and playing. The primitive
     * fields unbox from the Long, Integer and Boolean objects that writeValue stored.
     */
    public MPTrack(Parcel in) {
        trackId = (Long) in.readValue(Long.class.getClassLoader());
        albumId = (Long) in.readValue(Long.class.getClassLoader());
        artistId = (Long) in.readValue(Long.class.getClassLoader());
        path = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        album = (String) in.readValue(String.class.getClassLoader());
        artist = (String) in.readValue(String.class.getClassLoader());
        duration = (Long) in.readValue(Long.class.getClassLoader());
        trackNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        totalMilliseconds = (String) in.readValue(String.class.getClassLoader());
        // writeValue stored a Boolean here, so the cast gets a Boolean, which is unboxed into the
        // primitive field.
        playing = (Boolean) in.readValue(boolean.class.getClassLoader());
    }

    public static final Creator<MPTrack> CREATOR = new Creator<MPTrack>() {
        @Override
        public MPTrack createFromParcel(Parcel in) {
            return new MPTrack(in);
        }

        @Override
        public MPTrack[] newArray(int size) {
            return new MPTrack[size];
        }
    };

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalMilliseconds() {
        return totalMilliseconds;
    }

    public void setTotalMilliseconds(String totalMilliseconds) {
        this.totalMilliseconds = totalMilliseconds;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must also be made in the Parcel constructor; otherwise
        // values land in the wrong fields or a cast fails, for example when the path string is
        // read where trackId expects a Long.
        dest.writeValue(trackId);
        dest.writeValue(albumId);
        dest.writeValue(artistId);
        dest.writeValue(path);
        dest.writeValue(title);
        dest.writeValue(album);
        dest.writeValue(artist);
        dest.writeValue(duration);
        dest.writeValue(trackNumber);
        dest.writeValue(totalMilliseconds);
        dest.writeValue(playing);
    }
}
