-- RCFile ($rc) -> Projector('*:Map') -> ETLKeyValue -> ETLSequenceFileStorage ($output).
rc = LOAD '$rc' USING com.yahoo.ccdi.fetl.sequence.pig.Projector('*:Map');
kv = FOREACH rc GENERATE com.yahoo.ccdi.fetl.sequence.pig.ETLKeyValue($0);
STORE kv INTO '$output' USING com.yahoo.ccdi.fetl.sequence.pig.ETLSequenceFileStorage();
