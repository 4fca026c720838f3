/*
 * Describes the UserProfile entity to ObjectBox through static metadata: one Property per field,
 * the id property, an id getter and a cursor factory. MyObjectBox registers __INSTANCE with the
 * store builder, and UserProfileCursor reads the property ids from here.
 */
package com.mireno.docotor.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class UserProfile_ implements EntityInfo<UserProfile> {
  /**
   * The second argument is the property id, which must match the ids in MyObjectBox. The true flag
   * marks this property as the id, which __ID_PROPERTY also points to.
   */
  public final static Property id = new Property(0, 1, long.class, "id", true, "id");

  public final static Property name = new Property(1, 2, String.class, "name");

  public final static Property head = new Property(2, 3, String.class, "head");

  public final static Property phone = new Property(3, 4, String.class, "phone");

  /**
   * Listed in ordinal order, 0 to 3, matching the first Property argument.
   */
  public final static Property[] __ALL_PROPERTIES = new Property[]{
      id,
      name,
      head,
      phone
  };

  public final static Property __ID_PROPERTY = id;

  /**
   * Single shared instance, passed to the store builder and to the Cursor constructor.
   */
  public final static UserProfile_ __INSTANCE = new UserProfile_();

  public final static Class<UserProfile> __ENTITY_CLASS = UserProfile.class;

  /**
   * getCursorFactory returns this, and the store uses it to create UserProfileCursor objects.
   */
  public final static CursorFactory<UserProfile> __CURSOR_FACTORY = new UserProfileCursor.Factory();
  /**
   * Read by UserProfileCursor's static ID_GETTER.
   */
  @Internal
  final static UserProfileIdGetter __ID_GETTER = new UserProfileIdGetter();

  @Override
  public Class<UserProfile> getEntityClass() {
    return UserProfile_.__ENTITY_CLASS;
  }

  /** @see UserProfile_#__DB_NAME */
  @Override
  public String getDbName() {
    return UserProfile_.__DB_NAME;
  }

  @Override
  public Property[] getAllProperties() {
    return UserProfile_.__ALL_PROPERTIES;
  }

  /** @see UserProfile_#__ID_PROPERTY */
  @Override
  public Property getIdProperty() {
    return __ID_PROPERTY;
  }

  /** @see UserProfile_#__CURSOR_FACTORY */
  @Override
  public CursorFactory<UserProfile> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public IdGetter<UserProfile> getIdGetter() {
    return __ID_GETTER;
  }

  /**
   * @see UserProfile_#__ENTITY_ID
   */
  @Override
  public int getEntityId() {
    return UserProfile_.__ENTITY_ID;
  }

  /**
   * @see UserProfile_#__ENTITY_NAME
   */
  @Override
  public String getEntityName() {
    return UserProfile_.__ENTITY_NAME;
  }

  @Internal
  static final class UserProfileIdGetter implements IdGetter<UserProfile> {
    @Override
    public long getId(UserProfile object) {
      return object.id;
    }
  }

  /** The database name. */
  public static final String __DB_NAME = "UserProfile";

  /** The entity ID. */
  public static final int __ENTITY_ID = 1;

  /** The entity name. */
  public static final String __ENTITY_NAME = "UserProfile";
}
