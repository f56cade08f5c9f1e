-- The Projector loader on an ETL file ($input) with typed fields, and on an RCFile ($rc)
-- as one map per row.
etl = LOAD '$input' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('bcookie:String, timestamp:Long, filterTag:Integer, serverid:String, pageparams:Map, viewinfo:Bag, viewinfo.tar:Bag');
DESCRIBE etl;
DUMP etl;
rc = LOAD '$rc' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('*:Map');
DESCRIBE rc;
DUMP rc;
