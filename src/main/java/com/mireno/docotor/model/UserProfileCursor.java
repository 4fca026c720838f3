/*
 * ObjectBox cursor that writes UserProfile objects. put collects the three String fields with
 * their property ids and stores them under the entity's id, then writes the returned id back onto
 * the object. The Factory creates these cursors and is exposed through
 * UserProfile_.__CURSOR_FACTORY.
 */
package com.mireno.docotor.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class UserProfileCursor extends Cursor<UserProfile> {
  /**
   * Reads the public id field through UserProfile_, so getId needs no reflection.
   */
  private static final UserProfile_.UserProfileIdGetter ID_GETTER = UserProfile_.__ID_GETTER;

  /**
   * Property ids are cached once from UserProfile_, so they always match the model built in
   * MyObjectBox.
   */
  private final static int __ID_name = UserProfile_.name.id;
  private final static int __ID_head = UserProfile_.head.id;
  private final static int __ID_phone = UserProfile_.phone.id;

  public UserProfileCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, UserProfile_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(UserProfile entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * Puts an object into its box.
   *
   * @return The ID of the object within its box.
   */
  @Override
  public final long put(UserProfile entity) {
    String name = entity.name;
    // A null String is passed with property id 0 rather than its own id; name, head and phone each
    // follow this pattern.
    int __id_name = name != null ? __ID_name : 0;
    String head = entity.head;
    int __id_head = head != null ? __ID_head : 0;
    String phone = entity.phone;
    int __id_phone = phone != null ? __ID_phone : 0;

    // The trailing zero and null arguments fill the call's other value slots, none of which carry
    // a property of this entity.
    long __assignedId = collect313311(cursor, entity.id, 3, __id_name,  name, __id_head,  head, __id_phone,  phone, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Writes the stored id back, so a new object with id 0 now holds its assigned id, and later
    // puts update the same record.
    entity.id = __assignedId;
    return __assignedId;
  }

  @Internal
  final static class Factory implements CursorFactory<UserProfile> {
    @Override
    public Cursor<UserProfile> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
      return new UserProfileCursor(tx, cursor, boxStore);
    }
  }
}
