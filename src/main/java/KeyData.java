/** A thread-specific data key of the analysed program (object type 21). */
public class KeyData extends BaseData
{
    public KeyData(long seqNum)
    {
	super(seqNum, (byte) 21);
    }
}
