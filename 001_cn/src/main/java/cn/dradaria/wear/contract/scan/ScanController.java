package cn.dradaria.wear.contract.scan;

public interface ScanController {
}
