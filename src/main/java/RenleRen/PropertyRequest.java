package RenleRen;

/**
 * A read or a write of one named property of a component. A request without a value reads.
 */
public class PropertyRequest
{
    private final String name;
    private final String value;

    public PropertyRequest(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public boolean isNamed(String propertyName)
    {
        // Names match ignoring case.
        return name.equalsIgnoreCase(propertyName);
    }

    public boolean isGet()
    {
        // Only a null value marks a read; an empty string is a write.
        return value == null;
    }

    public String getValue()
    {
        return value;
    }

    public boolean getBoolean()
    {
        return StringUtils.toBoolean(value, false);
    }

    public int getInt() throws DnsFormatException
    {
        try
        {
            // Surrounding spaces are allowed; a value that is not an integer throws
            // DnsFormatException naming the property.
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new DnsFormatException("Invalid value for " + name + ": " + value);
        }
    }
}
