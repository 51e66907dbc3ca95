/*
 * Upgrades a stored Realm database one schema version at a time through the dynamic schema API, so
 * it runs without the app's model classes. Each numbered block runs only when oldVersion equals
 * its number and then increments oldVersion, so the blocks fall through in order: a database
 * stored at version 5 runs block 5, then 6, and so on to the final block. Blocks check hasField,
 * contains or a null class schema before changing anything, so a class or field that is already
 * present is left as it is. Some blocks also rewrite every stored row with transform, or delete
 * rows, so that new fields start from known values.
 */
package eu.obvano.motveu.migration;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmQuery;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Realm schema migrations.
 * <p>
 * Migration is done in serial order starting from the stored version.
 * ie: Will do migration steps from 0 to 1, 1 to 2, 2 to 3...
 * until the current schema version
 */
public class RealmMigrations implements RealmMigration {
    /**
     * Realm calls this inside the migration write transaction with the stored version as
     * oldVersion. The one schema handle fetched below is shared by every block, so a class
     * created, removed or renamed in one block is already changed for the blocks after it.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Version 0 needs no schema change; this block only moves on to the version 1 block.
        if (oldVersion == 0) {
            oldVersion++;
        }
        if (oldVersion == 1) {
            // When EpgEvent is absent the whole block is skipped, but oldVersion still advances.
            RealmObjectSchema epgSchema = schema.get("EpgEvent");
            if (epgSchema != null) {
                RealmObjectSchema channelSchema = schema.get("Channel");
                // The channel link can only be added when a Channel class exists for it to point
                // to.
                if (!epgSchema.hasField("channel") && channelSchema != null) {
                    epgSchema.addRealmObjectField("channel", channelSchema);
                }
                // Each event's numeric channelId is resolved to the Channel row with the same id,
                // so an event with channelId 7 is linked to the Channel whose id is 7; findFirst
                // gives null when no channel matches, which leaves the link empty.
                epgSchema.transform(epgEvent -> {
                    RealmQuery<DynamicRealmObject> query = realm.where("Channel");
                    query.equalTo("id", epgEvent.getLong("channelId"));
                    epgEvent.setObject("channel", query.findFirst());
                });
            }
            oldVersion++;
        }
        if (oldVersion == 2) {
            // Stored coverage records are dropped before the new fields are added
            realm.where("EpgLastUpdate").findAll().deleteAllFromRealm();
            // Coverage data migrations
            RealmObjectSchema coverageSchema = schema.get("EpgLastUpdate");
            // from and to are primitive longs, which Realm stores as required fields defaulting to
            // 0, while channels is a String and may be null.
            if (coverageSchema != null) {
                if (!coverageSchema.hasField("from"))
                    coverageSchema.addField("from", long.class);
                if (!coverageSchema.hasField("to"))
                    coverageSchema.addField("to", long.class);
                if (!coverageSchema.hasField("channels"))
                    coverageSchema.addField("channels", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 3) {
            /*
             * Add rating field to Epg events
             */
            RealmObjectSchema epgEventSchema = schema.get("EpgEvent");
            if (epgEventSchema != null && !epgEventSchema.hasField("rating")) {
                // Integer.class makes the rating nullable, so existing events hold null rather
                // than 0.
                epgEventSchema.addField("rating", Integer.class);
            }
            oldVersion++;
        }
        if (oldVersion == 4) {
            /*
             * EpgRating schema
             */
            if (!schema.contains("EpgRating")) {
                // age is both the rating value and the primary key, so there can be only one
                // EpgRating row per age.
                schema.create("EpgRating")
                        .addField("age", int.class)
                        .addField("icon", String.class)
                        .addPrimaryKey("age");
            }
            oldVersion++;
        }
        if (oldVersion == 5) {
            /*
             * Add rating field to Recordings
             */
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null && !recordingSchema.hasField("rating")) {
                recordingSchema.addField("rating", Integer.class);
            }
            oldVersion++;
        }
        if (oldVersion == 6) {
            /*
             * Add primary key "id" to EpgEvents when missing
             */
            RealmObjectSchema epgEventSchema = schema.get("EpgEvent");
            // This only acts when the class has no primary key at all; Realm refuses the new key
            // if stored events share an id value.
            if (epgEventSchema != null && !epgEventSchema.hasPrimaryKey()) {
                epgEventSchema.addPrimaryKey("id");
            }
            oldVersion++;
        }
        if (oldVersion == 7) {
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null) {
                if (!recordingSchema.hasField("deviceTypeAllowed")) {
                    recordingSchema.addField("deviceTypeAllowed", boolean.class);
                }
                // Every stored recording is set to allowed, since a freshly added boolean field
                // reads false.
                recordingSchema.transform(
                        recording -> recording.setBoolean("deviceTypeAllowed", true)
                );
            }
            oldVersion++;
        }
        if (oldVersion == 8) {
            /*
             * AdvertHomepage schema
             */
            if (!schema.contains("AdvertHomepage")) {
                schema.create("AdvertHomepage")
                        .addField("id", long.class)
                        .addField("name", String.class)
                        .addField("type", String.class)
                        .addField("order", int.class)
                        .addField("actionType", String.class)
                        .addField("action", String.class)
                        .addField("image", String.class)
                        .addPrimaryKey("id");
            }
            oldVersion++;
        }
        if (oldVersion == 9) {
            RealmObjectSchema channelScheme = schema.get("Channel");
            if (channelScheme != null) {
                if (!channelScheme.hasField("type")) {
                    channelScheme.addField("type", String.class);
                }

                channelScheme.transform(channel -> {
                    // A newly added String field holds null on existing channels, so those get the
                    // type channel; any non-null type is kept.
                    if (channel.getString("type") == null) {
                        channel.setString("type", "channel");
                    }
                });
            }
            oldVersion++;
        }
        if (oldVersion == 10) {
            RealmObjectSchema channelScheme = schema.get("Channel");
            if (channelScheme != null) {
                if (!channelScheme.hasField("updateTimestamp")) {
                    channelScheme.addField("updateTimestamp", Date.class);
                }

                channelScheme.transform(channel -> {
                    if (channel.getDate("updateTimestamp") == null) {
                        // new Date(0) is the epoch, zero milliseconds, and is written only where
                        // the stamp is null, so every channel ends with a non-null
                        // updateTimestamp.
                        channel.setDate("updateTimestamp", new Date(0));
                    }
                });
            }
            oldVersion++;
        }
        if (oldVersion == 11) {
            RealmObjectSchema advertScheme = schema.get("AdvertHomepage");
            if (advertScheme != null) {
                if (!advertScheme.hasField("updateTimestamp")) {
                    advertScheme.addField("updateTimestamp", Date.class);
                }

                // Adverts get the same epoch default as channels, only where no stamp is stored.
                advertScheme.transform(advert -> {
                    if (advert.getDate("updateTimestamp") == null) {
                        advert.setDate("updateTimestamp", new Date(0));
                    }
                });
            }
            oldVersion++;
        }
        if (oldVersion == 12) {
            RealmObjectSchema vodScheme = schema.get("Vod");
            if (vodScheme != null) {
                // dashUrl is dropped before order is added; both steps are guarded, so either one
                // may already have been done.
                if (vodScheme.hasField("dashUrl")) {
                    vodScheme.removeField("dashUrl");
                }

                if (!vodScheme.hasField("order")) {
                    vodScheme.addField("order", int.class);
                }

                // Unlike the null-guarded timestamp transforms, this sets order to 0 on every Vod,
                // replacing any stored value.
                vodScheme.transform(advert -> advert.setInt("order", 0));
            }

            RealmObjectSchema vodCategoryScheme = schema.get("VodCategory");
            if (vodCategoryScheme != null) {
                if (!vodCategoryScheme.hasField("order")) {
                    vodCategoryScheme.addField("order", int.class);
                }

                vodCategoryScheme.transform(advert -> advert.setInt("order", 0));
            }
            oldVersion++;
        }
        if (oldVersion == 13) {
            RealmObjectSchema vodScheme = schema.get("Vod");
            if (vodScheme != null) {

                if (!vodScheme.hasField("rating")) {
                    vodScheme.addField("rating", int.class);
                }

                // rating is reset to 0 on every Vod row in the same unconditional way.
                vodScheme.transform(advert -> advert.setInt("rating", 0));
            }
            oldVersion++;
        }
        if (oldVersion == 14) {
            RealmObjectSchema vodScheme = schema.get("Vod");
            if (vodScheme != null) {

                if (!vodScheme.hasField("duration")) {
                    vodScheme.addField("duration", int.class);
                }

                // duration is likewise set to 0 on every Vod row.
                vodScheme.transform(advert -> advert.setInt("duration", 0));
            }
            oldVersion++;
        }
        if (oldVersion == 15) {
            /*
             * Add episode details to Epg events
             */
            RealmObjectSchema epgEventSchema = schema.get("EpgEvent");
            if (epgEventSchema != null && !epgEventSchema.hasField("episodeNumber")) {
                // episodeNumber is a nullable String, so existing events hold null for it.
                epgEventSchema.addField("episodeNumber", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 16) {
            /*
             * Add episode details to recordings
             */
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null && !recordingSchema.hasField("episodeNumber")) {
                recordingSchema.addField("episodeNumber", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 17) {
            RealmObjectSchema vodCategoryScheme = schema.get("VodCategory");
            if (vodCategoryScheme != null) {
                if (!vodCategoryScheme.hasField("updateTimestamp")) {
                    vodCategoryScheme.addField("updateTimestamp", Date.class);
                }

                // VodCategory and Vod get the same null-only epoch default, each guarded on its
                // own so a missing class does not skip the other.
                vodCategoryScheme.transform(advert -> {
                    if (advert.getDate("updateTimestamp") == null) {
                        advert.setDate("updateTimestamp", new Date(0));
                    }
                });
            }

            RealmObjectSchema vodScheme = schema.get("Vod");
            if (vodScheme != null) {
                if (!vodScheme.hasField("updateTimestamp")) {
                    vodScheme.addField("updateTimestamp", Date.class);
                }

                vodScheme.transform(advert -> {
                    if (advert.getDate("updateTimestamp") == null) {
                        advert.setDate("updateTimestamp", new Date(0));
                    }
                });
            }
            oldVersion++;
        }
        if (oldVersion == 18) {
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null) {
                if (!recordingSchema.hasField("updateTimestamp")) {
                    recordingSchema.addField("updateTimestamp", Date.class);
                }

                recordingSchema.transform(recording -> {
                    if (recording.getDate("updateTimestamp") == null) {
                        recording.setDate("updateTimestamp", new Date(0));
                    }
                });
            }
            oldVersion++;
        }
        if (oldVersion == 19) {
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null) {
                // All recordings are deleted before playable and duration are added, so no stored
                // recording carries the default false and 0 values.
                realm.where("Recording").findAll().deleteAllFromRealm();

                if (!recordingSchema.hasField("playable")) {
                    recordingSchema.addField("playable", boolean.class);
                }
                if (!recordingSchema.hasField("duration")) {
                    recordingSchema.addField("duration", long.class);
                }
            }
            oldVersion++;
        }
        if (oldVersion == 20) {
            RealmObjectSchema channelSchema = schema.get("Channel");
            if (channelSchema != null) {
                if (!channelSchema.hasField("categoryIds")) {
                    // categoryIds is a list of Long ids held directly on the channel, while
                    // categories is a single String; the ChannelCategory class created below holds
                    // the category rows.
                    channelSchema.addRealmListField("categoryIds", Long.class);
                }
                if (!channelSchema.hasField("categories")) {
                    channelSchema.addField("categories", String.class);
                }
            }

            if (!schema.contains("ChannelCategory")) {
                // ChannelCategory is keyed by id and created only when absent, so an existing
                // definition is kept.
                schema.create("ChannelCategory")
                        .addField("id", long.class)
                        .addField("name", String.class)
                        .addField("description", String.class)
                        .addField("image", String.class)
                        .addField("order", int.class)
                        .addField("updateTimestamp", Date.class)
                        .addPrimaryKey("id");
            }
            oldVersion++;
        }
        if (oldVersion == 21) {
            RealmObjectSchema vodSchema = schema.get("Vod");
            if (vodSchema != null && !vodSchema.hasField("follow")) {
                vodSchema.addField("follow", int.class);
            }
            oldVersion++;
        }
        if (oldVersion == 22) {
            RealmObjectSchema channelSchema = schema.get("Channel");
            if (channelSchema != null) {
                if (!channelSchema.hasField("locked")) {
                    channelSchema.addField("locked", int.class);
                }
                if (!channelSchema.hasField("pinProtected")) {
                    channelSchema.addField("pinProtected", int.class);
                }

                // This transform writes the epoch into updateTimestamp on every channel, whatever
                // value it held before.
                channelSchema.transform(channel -> channel.setDate("updateTimestamp", new Date(0)));
            }
            oldVersion++;
        }
        if (oldVersion == 23) {
            RealmObjectSchema epgEventSchema = schema.get("EpgEvent");
            if (epgEventSchema != null && !epgEventSchema.hasField("follow")) {
                epgEventSchema.addField("follow", int.class);
            }

            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null && !recordingSchema.hasField("follow")) {
                recordingSchema.addField("follow", int.class);
            }
            oldVersion++;
        }
        if (oldVersion == 24) {
            RealmObjectSchema epgEventSchema = schema.get("EpgEvent");
            // updateTime is removed only when present, and its stored values go with it.
            if (epgEventSchema != null && epgEventSchema.hasField("updateTime")) {
                epgEventSchema.removeField("updateTime");
            }
            oldVersion++;
        }
        if (oldVersion == 25) {
            RealmObjectSchema vodSchema = schema.get("Vod");
            if (vodSchema != null && !vodSchema.hasField("locked")) {
                vodSchema.addField("locked", int.class);
            }
            oldVersion++;
        }
        if (oldVersion == 26) {
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null && !recordingSchema.hasField("order")) {
                recordingSchema.addField("order", int.class);
            }
            oldVersion++;
        }
        if (oldVersion == 27) {
            RealmObjectSchema channelSchema = schema.get("Channel");
            if (channelSchema != null) {
                if (!channelSchema.hasField("allowedRecordings")) {
                    channelSchema.addField("allowedRecordings", boolean.class);
                }

                // Every channel is marked as allowing recordings, replacing the false a new
                // boolean field starts with.
                channelSchema.transform(
                        channel -> channel.setBoolean("allowedRecordings", true)
                );
            }
            oldVersion++;
        }
        if (oldVersion == 28) {
            RealmObjectSchema epgEventSchema = schema.get("EpgEvent");
            if (epgEventSchema != null && !epgEventSchema.hasField("categories")) {
                epgEventSchema.addField("categories", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 29) {
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null && !recordingSchema.hasField("categories")) {
                recordingSchema.addField("categories", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 30) {
            RealmObjectSchema epgEventSchema = schema.get("EpgEvent");
            if (epgEventSchema != null) {
                if (!epgEventSchema.hasField("imdbRating")) {
                    // imdbRating is a primitive float, so Realm gives existing events 0, while
                    // origin and released are nullable Strings.
                    epgEventSchema.addField("imdbRating", float.class);
                }
                if (!epgEventSchema.hasField("origin")) {
                    epgEventSchema.addField("origin", String.class);
                }
                if (!epgEventSchema.hasField("released")) {
                    epgEventSchema.addField("released", String.class);
                }
            }
            oldVersion++;
        }
        if (oldVersion == 31) {
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null) {
                if (!recordingSchema.hasField("imdbRating")) {
                    // Recordings receive the same three fields with the same types as events did
                    // in the previous block.
                    recordingSchema.addField("imdbRating", float.class);
                }
                if (!recordingSchema.hasField("origin")) {
                    recordingSchema.addField("origin", String.class);
                }
                if (!recordingSchema.hasField("released")) {
                    recordingSchema.addField("released", String.class);
                }
            }
            oldVersion++;
        }
        if (oldVersion == 32) {
            RealmObjectSchema vodCategoryScheme = schema.get("VodCategory");
            if (vodCategoryScheme != null) {
                if (vodCategoryScheme.hasField("categoryId")) {
                    vodCategoryScheme.removeField("categoryId");
                }
            }
            // The rename runs after categoryId is removed, so from this version on the data lives
            // under the class name Category.
            schema.rename("VodCategory", "Category");
            oldVersion++;
        }
        if (oldVersion == 33) {
            RealmObjectSchema advertSchema = schema.get("AdvertHomepage");
            if (advertSchema != null) {
                // Removing the class drops the AdvertHomepage table with all its stored rows,
                // reversing the block at version 8.
                schema.remove("AdvertHomepage");
            }
            oldVersion++;
        }
        if (oldVersion == 34) {
            RealmObjectSchema eventSchema = schema.get("EpgEvent");
            if (eventSchema != null) {
                // epgId is removed, and categoryId is added as a nullable Long alongside the
                // String categoryName.
                if (eventSchema.hasField("epgId")) {
                    eventSchema.removeField("epgId");
                }

                if (!eventSchema.hasField("categoryId")) {
                    eventSchema.addField("categoryId", Long.class);
                }

                if (!eventSchema.hasField("categoryName")) {
                    eventSchema.addField("categoryName", String.class);
                }
            }
            oldVersion++;
        }
        if (oldVersion == 35) {
            // Recordings get the same two nullable category fields that the previous block added
            // to events.
            RealmObjectSchema recordingSchema = schema.get("Recording");
            if (recordingSchema != null) {
                if (!recordingSchema.hasField("categoryId")) {
                    recordingSchema.addField("categoryId", Long.class);
                }

                if (!recordingSchema.hasField("categoryName")) {
                    recordingSchema.addField("categoryName", String.class);
                }
            }
        }
    }
}
