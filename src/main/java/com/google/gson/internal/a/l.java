package com.google.gson.internal.a;

import com.google.gson.o;
import com.google.gson.p;
import com.google.gson.q;
import com.google.gson.r;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * An Adapter that uses the given serializer and deserializer where present, and otherwise delegates
 * to the adapter the gson container supplies for the type.
 */
public final class l<T> extends q<T>
{
    /**
     * Either handler may be null, but not both (the factory constructor checks this); each missing
     * side uses the delegate from b() instead.
     */
    private final com.google.gson.j<T> b;
    private final com.google.gson.e c;

    //Delegate is lazily created because it may not be needed.
    private q<T> g_3;

    private final p<T> a;
    private final r e;
    private final l<T>.a f = new a();
    private final com.google.gson.b.a<T> d;


    /**
     * skipPast is handed back to the container on lookup so that the delegate is not another
     * adapter from the same factory.
     */
    public l(final p<T> serializer, final com.google.gson.j<T> deserializer, final com.google.gson.e gson, final com.google.gson.b.a<T> typeToken, final r skipPast) {

        this.a = serializer;
        this.b = deserializer;
        this.c = gson;
        this.d = typeToken;
        this.e = skipPast;

    }



    /**
     * {@inheritDoc}
     */
    @Override
    public T b(final JsonReader in) throws IOException
    {

        // With no deserializer, the stream is read by the delegate and is never parsed into a tree
        // here.
        if (b == null)
        {
            //use the gson container to locate the delegate
            return b().b(in);
        }

        // The whole value is parsed into a tree first, because the deserializer receives a tree
        // rather than the stream.
        final com.google.gson.k value = com.google.gson.internal.g.a(in);

        // When value.j() holds, null is returned and the deserializer is never called.
        if (value.j())
        {
            return null;
        }
        return b.b(value, d.getType(), f);

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void a(final JsonWriter out, final T value) throws IOException
    {
        if (a == null)
        {
            //use the gson container to locate the delegate
            b().a(out, value);
        }
        else
        {
            // A null value is written as JSON null and never reaches the serializer.
            if (value == null)
            {
                out.nullValue();
            }
            else
            {
                com.google.gson.internal.g.a(a.a(value, d.getType(), f), out);
            }
        }
    }

    private final class a implements com.google.gson.i, o
    {

    }

    /**
     * Returns the adapter the gson container supplies for the type, skipping this adapter's factory.
     */
    private q<T> b()
    {
        // The delegate is looked up on first use and cached in g_3. There is no locking, so two
        // threads may each look it up, and the last write wins.
        q<T> delegate = this.g_3;
        if (delegate == null)
        {
            delegate = c.a(e, d);
            this.g_3 = delegate;
        }

        return delegate;
    }

    /**
     * Factory that creates the adapter for a matching type.
     */
    private static final class b implements r
    {
        private final p<?> d;
        private final com.google.gson.j<?> e;
        private final com.google.gson.b.a<?> a;
        private final boolean b;
        private final Class<?> c;

        b(final Object typeAdapter, final com.google.gson.b.a<?> typeToken, final boolean matchRawType, final Class<?> hierarchyType)
        {
            // An object that implements both interfaces fills both fields.
            this.d = typeAdapter instanceof p<?> ? (p<?>)typeAdapter : null;
            this.e = typeAdapter instanceof com.google.gson.j<?> ? (com.google.gson.j<?>)typeAdapter : null;
            com.google.gson.internal.a_2.a(d != null || e != null);
            this.a = typeToken;
            this.b = matchRawType;
            this.c = hierarchyType;
        }

        /**
         * Create the TypeAdapter for this classType if we can deal with it, otherwise return null.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T> q<T> a(final com.google.gson.e gson, final com.google.gson.b.a<T> type) {
            // With a token, a type matches if it equals the token, or, when b is set, if its raw
            // class is the token's type. For example, a token for List.class with b set also
            // matches List<String>. Without a token, every subtype of c matches.
            final boolean matches = a != null ? a.equals(type) || b && a.getType() == type.getRawType()
                    : c.isAssignableFrom(type.getRawType());
            return matches ? new l<T>((p<T>) d, (com.google.gson.j<T>) e, gson, type, this)
                    : null;
        }
    }

    /**
     * Returns a new type adapter factory that wraps the given adapter for the exact type.
     */
    public static r a(final com.google.gson.b.a<?> exactType, final Object typeAdapter)
    {
        // The factory matches only tokens equal to exactType. exactType must not be null, because
        // c is null here.
        return new b(typeAdapter, exactType, false, null);
    }
}
