package com.jalnelin.player.cast.adapter;

/**
 * Элемент плейлиста.
 */
public class PlaylistItem {
  private final String id,
      title,
      imageUrl;


  public PlaylistItem(String id, String title, String imageUrl) {
    this.id = id;
    this.title = title;
    this.imageUrl = imageUrl;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getTitle() {
    return title;
  }

  public String getId() {
    return id;
  }

  /**
   * Item считается равной другой, если их id равен независимо от остальных полей.
   *
   * @param o другой объект
   * @return может ли объект считаться копией
   */
  @Override
  public boolean equals(Object o) {
    // A null argument, a null id, or a non-PlaylistItem falls back to Object identity.
    if (o == null || id == null || !(o instanceof PlaylistItem)) {
      return super.equals(o);
    }
    // Only the id is compared; title and image URL are ignored.
    return id.equals(((PlaylistItem) o).getId());
  }
}
