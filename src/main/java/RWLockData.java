/** A read-write lock of the analysed program (object type 22). */
public class RWLockData extends BaseData
{
    public RWLockData(long seqNum)
    {
	super(seqNum, (byte) 22);
    }
}
