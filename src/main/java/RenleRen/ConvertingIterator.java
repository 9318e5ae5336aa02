package RenleRen;

import java.util.Iterator;

/**
 * An {@link Iterator} over an underlying iterator whose objects it converts via
 * {@link #convertBack(Object)}. remove is refused when the iterator is read-only.
 */
abstract class ConvertingIterator<OUT_T, IN_T> implements Iterator<OUT_T>
{

    /**
     * Raw Iterator; each element is typed only through convertBack.
     */
    private Iterator delegate = null;

    protected boolean readOnly = false;

    public ConvertingIterator(Iterator delegate, boolean readOnly)
    {
        this.delegate = delegate;
        this.readOnly = readOnly;
    }

    /**
     * Converts an object of the underlying iterator to the type of this iterator.
     */
    protected abstract OUT_T convertBack(Object value);

    public boolean hasNext()
    {
        return delegate.hasNext();
    }

    public OUT_T next()
    {
        // Each element is converted as it is handed out; the underlying objects are never changed.
        return convertBack(delegate.next());
    }

    public void remove()
    {
        // Checked before the delegate is touched, so a refused remove leaves the underlying
        // collection unchanged.
        if (readOnly)
        {
            throw new UnsupportedOperationException("Operation prohibited: collection is read-only.");
        }
        delegate.remove();
    }
}
