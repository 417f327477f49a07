package cn.dradaria.fitapp.update.util;

import android.os.Environment;

/**
 * Free space of the partitions an update writes to, against what the package needs.
 */
public class PartitionCapacity {

    public enum Partition {
        DATA;

        /**
         * Free bytes of the partition less the size of the package; negative when space lacks.
         */
        public long getDisparity() {
            long free = VdmcUtil.getFreeSpace(Environment.getDataDirectory().getPath());
            return free - Long.parseLong(VdmcUtil.readDownloadedSize());
        }
    }
}
