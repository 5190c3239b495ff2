/*
 * Gson-mapped response shapes in a JSON:API style: a Response envelope holds data that is either
 * one Value or an Array of Values, and each Value carries type, id and attributes. The concrete
 * subclasses fix the generic parameters so Gson and Retrofit can resolve the attribute class
 * through each generic superclass.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.calravel.pma.feature.pbs.mm.data.net.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Responses {
    public static class JsonApi {
        public String version;
    }

    public static class Meta {
        public String type;
    }

    public interface Data {}

    public static class Response<D extends Data> {
        public D data;
        public HashMap<String,String> links;
        public JsonApi jsonApi;
        public Meta meta;

        /**
         * Requires links to be present; an empty "next" link is treated like a missing one and
         * returns null, which ends page following.
         */
        @Nullable
        public String next() {
            return Strings.emptyToNull(links.get("next"));
        }
    }

    public static class Value<A> implements Data {
        public Api.DataType type;
        public String id;
        public A attributes;
    }

    /**
     * Extending ArrayList lets Gson read a JSON array straight into it and lets callers iterate it
     * or addAll pages together.
     */
    public static class Array<A> extends ArrayList<Value<A>> implements Data {

    }

    public static class Episodes extends Response<Array<Attrs.Episode>> {
    }

    public static class Seasons extends Response<Array<Attrs.Season>> {
    }

    public static class Assets extends Response<Array<Attrs.Asset>> {
    }

    public static class Asset extends Response<Value<Attrs.Asset>> {
    }

    public static class Show extends Response<Value<Attrs.Show>> {
    }

    public static class Attrs {
        public static class Episode {
            public int ordinal;
            public String title;
            public String description_long;
            public Array<Asset> assets;
        }
        public static class Season {
            public int ordinal;
            public String title;
            public String description_long;
        }

        public static class Show {
            public String title;
            public String description_long;
            public List<Scope> audience;
            public List<Image> images;
            public List<Link> links;
        }

        public static class Asset {
            public int duration;
            public String title;
            public String description_short;
            public String description_long;
            @Nullable
            public Availability availability_window;
            public Videos videos;
            public List<Image> images;
            public ParentTree parent_tree;
            public String slug;
            @Nullable
            public Api.AssetType object_type;

            /**
             * attributes stays an untyped map, so nested objects decode as maps and callers must
             * cast their way down to ids.
             */
            public static class ParentTree {
                public Api.DataType type;
                public String id;
                public HashMap<String, Object> attributes;
            }

            /**
             * Only the all_members rendition list is mapped.
             */
            public static class Videos {
                public List<Video> all_members;
            }
        }
    }
}
