/*
 * Builds the ObjectBox store configuration for the one entity, UserProfile. getModel serializes
 * the schema into bytes, and builder registers UserProfile_.__INSTANCE with that model.
 */
package com.mireno.docotor.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
  /** Builds the model used to create the BoxStore for this app. */
  public static BoxStoreBuilder builder() {
    // The model bytes and the registered entity info have to describe the same entity and property
    // ids.
    BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
    builder.entity(UserProfile_.__INSTANCE);
    return builder;
  }

  private static byte[] getModel() {
    ModelBuilder modelBuilder = new ModelBuilder();
    // Records 1 as the highest entity id in use; it must stay in step with the id set on the
    // entity below.
    modelBuilder.lastEntityId(1, 8445409009153609553L);
    // Zero for both, because this model declares no indexes and no relations.
    modelBuilder.lastIndexId(0, 0L);
    modelBuilder.lastRelationId(0, 0L);

    // UserProfile

    ModelBuilder.EntityBuilder UserProfileBuilder = modelBuilder.entity("UserProfile");
    // Entity id 1 matches UserProfile_.__ENTITY_ID. lastPropertyId 4 is the highest property id
    // below, with the same long value as the phone property.
    UserProfileBuilder.id(1, 8445409009153609553L).lastPropertyId(4, 2404204402637146316L);
    UserProfileBuilder.flags(1);
    // Property ids 1 to 4 must equal the ids passed to the Property objects in UserProfile_;
    // UserProfileCursor reads those ids when writing.
    UserProfileBuilder.property("id", 6).id(1, 6825293335145120457L).flags(5);
    UserProfileBuilder.property("name", 9).id(2, 7555690944264421674L);
    UserProfileBuilder.property("head", 9).id(3, 486170785290956608L);
    UserProfileBuilder.property("phone", 9).id(4, 2404204402637146316L);
    UserProfileBuilder.entityDone();

    // Returns the serialized model that the BoxStoreBuilder constructor takes.
    return modelBuilder.build();
  }
}
