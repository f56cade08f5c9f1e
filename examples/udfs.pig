-- The Pig UDFs on an ETL file ($input). The last statement calls Set with three
-- arguments, which Set refuses: Pig stops there with Set's message.
etl = LOAD '$input' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('bcookie, serverid, pageparams:Map, viewinfo.tar:List, filterTag:Long');
udfs = FOREACH etl GENERATE
    com.yahoo.ccdi.fetl.sequence.pig.Bytearray2Chararray(bcookie) AS bcookie,
    com.yahoo.ccdi.fetl.sequence.pig.Bytearray2Chararray(filterTag) AS filtertag,
    com.yahoo.ccdi.fetl.sequence.pig.Tuple2Map('server', serverid, 'cookie', bcookie) AS fields,
    com.yahoo.ccdi.fetl.sequence.pig.Tuple2Bag(tar) AS tars,
    com.yahoo.ccdi.fetl.sequence.pig.Set(pageparams, 'ver', 'v2', TOTUPLE(pageparams)) AS updated;
DUMP udfs;
kv = FOREACH etl GENERATE com.yahoo.ccdi.fetl.sequence.pig.ETLKeyValue(TOMAP('SerDeClass', 'x', 'bcookie', bcookie, 'timestamp', 1L, 'filtertag', filterTag, 'pageparams', pageparams));
DUMP kv;
refused = FOREACH etl GENERATE com.yahoo.ccdi.fetl.sequence.pig.Set(pageparams, 'ver', 'v3');
DUMP refused;
