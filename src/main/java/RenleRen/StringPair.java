package RenleRen;

public class StringPair implements Cloneable
{
    private String key;

    private String value;

    public StringPair()
    {
        this("", "");
    }

    public StringPair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
      return super.clone();
    }
    
    public static StringPair copyOf(Object source)
    {
      if (source == null)
        return null;
      
      // A non-null source that is not a StringPair gives an empty pair instead of an error.
      StringPair copy = new StringPair();
      if (source instanceof StringPair)
      {
        StringPair pair = (StringPair)source;
        copy.key = pair.key;
        copy.value = pair.value;
      }
      return copy;
    }  
    
    public static boolean equalsPair(Object o1, Object o2)
    {
      // A null argument compares as an empty pair. A non-StringPair argument throws
      // ClassCastException, and a null key or value throws NullPointerException.
      StringPair pair1 = o1 == null ? new StringPair() : (StringPair)
      o1;
      StringPair pair2 = o2 == null ? new StringPair() : (StringPair)
      o2;
      return pair1.key.equals(pair2.key) && pair1.value.equals(pair2.value);
    }
}
