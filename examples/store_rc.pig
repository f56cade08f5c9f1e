-- Maps of ABFLite_v1 column values from an ETL file ($input) stored as an RCFile
-- ($output) with PigRCFileStorage, then read back with the Projector loader.
etl = LOAD '$input' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('bcookie:String, timestamp:Long, filterTag:Long, spaceid:String, pageparams:Map, viewinfo:List');
cols = FOREACH etl GENERATE TOMAP('bcookie', bcookie, 'timestamp', (chararray)timestamp, 'spaceid', spaceid, 'filtertag', filterTag, 'pageparams', pageparams), TOMAP('adinfo', viewinfo);
STORE cols INTO '$output' USING com.yahoo.ccdi.fetl.sequence.pig.PigRCFileStorage('com.yahoo.uda.fetl.ABFLite_v1');
back = LOAD '$output' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('bcookie:String, timestamp:Long, filtertag:Long, spaceid:String, pageparams:Map, adinfo:Bag, url:String');
DUMP back;
