/*
 * Holds an immutable bundle of channel, event and VOD ids, customer token, device hash,
 * identification and type, mwUrl, offset, profile id, timestamp and a stream value of
 * caller-chosen type. Callers fill a Builder with chained setters in any order, then call build(),
 * which copies the builder's current values into a new instance through the private constructor.
 */
package eu.obvano.motveu.model;

/**
 * Stream is a type variable, not a concrete class, so the stream field takes whatever type the
 * builder was declared with; every field is final, so an instance never changes after build().
 */
public class CastCustomData<Stream> {

    private final Long channelsId;
    private final String customersToken;
    private final String devicesHash;
    private final String devicesIdentification;
    private final String devicesType;
    private final Long eventsId;
    private final String mwUrl;
    private final long offset;
    private final long profilesId;
    private final Stream stream;
    private final long timestamp;
    private final Long vodsId;

    /**
     * Private, so instances come only from Builder.build(); arguments are stored without checks,
     * so nulls pass straight through.
     */
    private CastCustomData(Long channelsId, String customersToken, String devicesHash, String devicesIdentification, String devicesType, Long eventsId, String mwUrl, long offset, long profilesId, Stream stream, long timestamp, Long vodsId) {
        this.channelsId = channelsId;
        this.customersToken = customersToken;
        this.devicesHash = devicesHash;
        this.devicesIdentification = devicesIdentification;
        this.devicesType = devicesType;
        this.eventsId = eventsId;
        this.mwUrl = mwUrl;
        this.offset = offset;
        this.profilesId = profilesId;
        this.stream = stream;
        this.timestamp = timestamp;
        this.vodsId = vodsId;
    }

    /**
     * Declares its own Stream variable, independent of the outer one, and build() carries it over
     * so a Builder<X> yields CastCustomData<X>. Unset fields keep Java defaults: the Long ids and
     * strings stay null, while offset, profilesId and timestamp stay 0.
     */
    public static class Builder<Stream> {
        private Long channelsId;
        private String customersToken;
        private String devicesHash;
        private String devicesIdentification;
        private String devicesType;
        private Long eventsId;
        private String mwUrl;
        private long offset;
        private long profilesId;
        private Stream stream;
        private long timestamp;
        private Long vodsId;

        /**
         * May be called repeatedly; each call makes a new instance, and later setter calls do not
         * alter instances already built, though they share the same stream reference.
         */
        public CastCustomData<Stream> build() {
            return new CastCustomData<>(channelsId, customersToken, devicesHash, devicesIdentification, devicesType, eventsId, mwUrl, offset, profilesId, stream, timestamp, vodsId);
        }

        /**
         * Each setter overwrites its field and returns the same builder, so calls chain; calling a
         * setter twice keeps the last value.
         */
        public Builder<Stream> setChannelsId(Long channelsId) {
            this.channelsId = channelsId;
            return this;
        }

        public Builder<Stream> setCustomersToken(String customersToken) {
            this.customersToken = customersToken;
            return this;
        }

        public Builder<Stream> setDevicesHash(String devicesHash) {
            this.devicesHash = devicesHash;
            return this;
        }

        public Builder<Stream> setDevicesIdentification(String devicesIdentification) {
            this.devicesIdentification = devicesIdentification;
            return this;
        }

        public Builder<Stream> setDevicesType(String devicesType) {
            this.devicesType = devicesType;
            return this;
        }

        public Builder<Stream> setEventsId(Long eventsId) {
            this.eventsId = eventsId;
            return this;
        }

        public Builder<Stream> setMwUrl(String mwUrl) {
            this.mwUrl = mwUrl;
            return this;
        }

        public Builder<Stream> setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder<Stream> setProfilesId(long profilesId) {
            this.profilesId = profilesId;
            return this;
        }

        public Builder<Stream> setStream(Stream stream) {
            this.stream = stream;
            return this;
        }

        public Builder<Stream> setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder<Stream> setVodsId(Long vodsId) {
            this.vodsId = vodsId;
            return this;
        }
    }
}
