package RenleRen;

import java.util.ListIterator;

/**
 * A {@link ListIterator} that delegates all modifying operations to an
 * underlying iterator, converting the objects that it modifies to the
 * underlying iterator's objects via {@link #convert(Object)}.
 */
abstract class ConvertingListIterator<OUT_T, IN_T> extends ConvertingIterator<OUT_T, IN_T>
        implements ListIterator<OUT_T>
{

    private ListIterator delegate = null;

    public ConvertingListIterator(ListIterator delegate, boolean readOnly)
    {
        super(delegate, readOnly);
        this.delegate = delegate;
    }

    /**
     * Converts a value to the type of the underlying iterator.
     */
    protected abstract IN_T convert(OUT_T value);

    /**
     * Convenience method for addapters to detect null values only ones and not
     * for each method.
     * 
     * @param value
     *            value to be converted
     * @return converted value or <code>null</code> if <code>null</code>
     *         object came in ...
     */
    protected final IN_T convertNonNull(OUT_T value)
    {
        // Null bypasses convert, so subclasses never see null.
        return (value == null) ? null : convert(value);
    }

    public void add(OUT_T value)
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
        }
        delegate.add(convertNonNull(value));
    }

    public boolean hasPrevious()
    {
        return delegate.hasPrevious();
    }

    public int nextIndex()
    {
        return delegate.nextIndex();
    }

    public OUT_T previous()
    {
        return convertBack(delegate.previous());
    }

    public int previousIndex()
    {
        return delegate.previousIndex();
    }

    public void set(OUT_T value)
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
        }
        delegate.set(convertNonNull(value));
    }

}
