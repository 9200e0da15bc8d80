package unnamed;

import java.util.LinkedHashMap;

import org.yaml.snakeyaml.Yaml;

public class DbYamlParser {
    /**
     * Always returns a manifest. If the YAML does not yield a map, every field stays unset and
     * only an error is logged.
     */
    public static DbManifest parseDbYaml(String yamlString) {
        Yaml yamlReader = new Yaml();
        LinkedHashMap map = yamlReader.load(yamlString);
        DbManifest manifest = new DbManifest();

        if (map != null) {
            LinkedHashMap patchPackageJson = (LinkedHashMap) map.get("patch-package");
            // A missing section gives a null descriptor rather than an error, and md5 or size
            // inside a present section may still be null. A size the reader does not return as an
            // Integer makes the cast throw ClassCastException.
            ContentDescriptor patchPackageContainer = patchPackageJson != null ? new ContentDescriptor((String)patchPackageJson.get("md5"), (Integer)patchPackageJson.get("size")) : null;

            LinkedHashMap patchContentJson = (LinkedHashMap) map.get("patch-content");
            ContentDescriptor patchContentContainer = patchContentJson != null ? new ContentDescriptor((String)patchContentJson.get("md5"), (Integer)patchContentJson.get("size")) : null;

            LinkedHashMap packageJson = (LinkedHashMap) map.get("package");
            ContentDescriptor packageContainer = packageJson != null ? new ContentDescriptor((String)packageJson.get("md5"), (Integer)packageJson.get("size")) : null;

            LinkedHashMap contentJson = (LinkedHashMap) map.get("content");
            ContentDescriptor contentContainer = contentJson != null ? new ContentDescriptor((String)contentJson.get("md5"), (Integer)contentJson.get("size")) : null;

            LinkedHashMap versionJson =   (LinkedHashMap) map.get("version");
            // Without a version section, both versions stay null.
            if (versionJson != null) {
                manifest.setCurrentVersion((String) versionJson.get("current"));
                manifest.setPreviousVersion((String) versionJson.get("previous"));
            }
            // Both file names are read from the top level of the document, not from a section.
            manifest.setFilename((String) map.get("filename"));
            manifest.setPatchFilename((String) map.get("patch-filename"));
            manifest.setContentContainer(contentContainer);
            manifest.setPackageContainer(packageContainer);
            manifest.setPatchContentContainer(patchContentContainer);
            manifest.setPatchPackageContainer(patchPackageContainer);
        }
        else {
            AppLogger.logError(DbYamlParser.class, "Could not parse the yaml input");
        }

        return manifest;
    }
}
